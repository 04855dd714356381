// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (a renderer, not rebuilt): shows the loaded video id.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final TextPlayer player = new TextPlayer();
    private String pendingKey;
    private YouTubePlayer.OnInitializedListener pendingListener;

    public YouTubePlayerSupportFragment() {
    }

    /** Works before or after the fragment is attached; without a context it waits for onAttach. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (getContext() != null) {
            player.initialize(getContext(), developerKey, this, listener);
        } else {
            pendingKey = developerKey;
            pendingListener = listener;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingListener != null) {
            player.initialize(context, pendingKey, this, pendingListener);
            pendingListener = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns a text view naming the video, whereas the library's fragment renders the video
        // itself.
        TextView screen = new TextView(inflater.getContext());
        player.attach(screen);
        return screen;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.attach(null);
    }
}
