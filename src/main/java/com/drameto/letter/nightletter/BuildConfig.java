package com.drameto.letter.nightletter;

/**
 * Build constants of the janggi variant (written by hand: this build has no Gradle to generate it).
 */
public final class BuildConfig {
    /** Keyword chips offered on the video search screen. */
    public static final String[] KEYWORD_ARRAY = {"장기 강좌", "장기 묘수", "장기 포진", "장기 외통", "장기 대국"};
}
