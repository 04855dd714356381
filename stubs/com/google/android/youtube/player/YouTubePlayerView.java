// Stand-in for the YouTube Android Player API's YouTubePlayerView (a renderer, not rebuilt): shows the loaded video id.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Adds a plain TextView as its only child; the real view draws the video.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final TextPlayer player = new TextPlayer();

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView screen = new TextView(context);
        addView(screen);
        player.attach(screen);
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        player.initialize(getContext(), developerKey, this, listener);
    }
}
