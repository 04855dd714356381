/*
 * Each call returns a new player that has already been given the uri and is set to start playing
 * once ready; nothing here keeps or releases it.
 */
package me.peltaren.camera.shutter_android

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.SimpleExoPlayer

object ExoPlayerUtil {
    /** A player prepared with the given mp4 and started as soon as it is ready. */
    @JvmStatic
    fun getMp4StreamingExoPlayer(context: Context, uri: Uri): SimpleExoPlayer {
        return SimpleExoPlayer(context).apply {
            prepare(uri)
            playWhenReady = true
        }
    }
}
