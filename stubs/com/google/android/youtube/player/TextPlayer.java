// Stand-in player for the YouTube Android Player API (a renderer, not rebuilt): shows as text the video it plays.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

final class TextPlayer implements YouTubePlayer {
    private TextView screen;
    private String videoId;
    private boolean playing;

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        // Leaves playback off until play(), whereas the YouTube API's loadVideo starts playing on
        // its own.
        playing = false;
        show();
    }

    @Override
    public void play() {
        playing = true;
        show();
    }

    void attach(TextView screen) {
        this.screen = screen;
        show();
    }

    private void show() {
        if (screen != null) screen.setText(videoId == null ? "" : "▶ " + videoId + (playing ? " playing" : ""));
    }

    /** Like the real service: needs the YouTube app and a key; answers later on the main looper. */
    void initialize(Context context, String key, Provider provider, OnInitializedListener listener) {
        YouTubeInitializationResult result = YouTubeInitializationResult.SUCCESS;
        try {
            context.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            if (TextUtils.isEmpty(key)) result = YouTubeInitializationResult.INVALID_DEVELOPER_KEY;
        } catch (PackageManager.NameNotFoundException e) {
            result = YouTubeInitializationResult.SERVICE_MISSING;
        }
        final YouTubeInitializationResult answer = result;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == YouTubeInitializationResult.SUCCESS) {
                // Always passes wasRestored as false, whereas the library passes true when it
                // restores a player.
                listener.onInitializationSuccess(provider, this, false);
            } else {
                listener.onInitializationFailure(provider, answer);
            }
        });
    }
}
