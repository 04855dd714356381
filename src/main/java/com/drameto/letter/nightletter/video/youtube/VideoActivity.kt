/*
 * Shows one YouTube video whose id arrives as the "videoId" intent extra. onCreate inflates the
 * layout and starts the player view's asynchronous initialization with this activity as listener.
 * The player then calls back into onInitializationSuccess, which resumes or loads the video, or
 * into onInitializationFailure, which shows a short toast.
 */
package com.drameto.letter.nightletter.video.youtube

import android.os.Bundle
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.drameto.letter.nightletter.R

class VideoActivity: YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Read lazily, so the intent is first consulted in the success callback; it is null when the
     * extra is absent.
     */
    private val videoId: String? by lazy { intent.getStringExtra("videoId") }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_view)

        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.youtubePlayerView)
        youTubePlayerView.initialize(getString(R.string.video_key), this)

    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer,
        wasRestored: Boolean
    ) {

        // A restored player already holds its video, so it only resumes; otherwise the id from the
        // intent is loaded.
        if(wasRestored){
            player.play()
        } else {
            player.loadVideo(videoId)
        }

    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {
        Toast.makeText(this,getString(R.string.fail_load_home_api),Toast.LENGTH_SHORT).show()
    }
}
