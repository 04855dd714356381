// Stand-in for ExoPlayer 2's SimpleExoPlayerView (a renderer, not rebuilt): shows the player's media Uri as text.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {
    private final TextView label;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        addView(label);
    }

    public SimpleExoPlayer getPlayer() { return player; }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        // Reads the Uri once, so later prepare calls don't update it, unlike ExoPlayer's view.
        label.setText(player == null || player.getMediaUri() == null ? "" : "▶ " + player.getMediaUri());
    }
}
