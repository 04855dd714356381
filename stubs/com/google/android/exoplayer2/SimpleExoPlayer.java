// Stand-in for ExoPlayer 2's SimpleExoPlayer (a media renderer, not rebuilt): remembers what it was given to play.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;

public class SimpleExoPlayer {
    private Uri mediaUri;
    private boolean playWhenReady;

    public SimpleExoPlayer(Context context) {
    }

    /**
     * Only stores the Uri, whereas ExoPlayer's prepare loads a MediaSource.
     */
    public void prepare(Uri uri) {
        mediaUri = uri;
    }

    public Uri getMediaUri() { return mediaUri; }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public void setPlayWhenReady(boolean playWhenReady) { this.playWhenReady = playWhenReady; }

    public void release() {
        mediaUri = null;
        playWhenReady = false;
    }
}
