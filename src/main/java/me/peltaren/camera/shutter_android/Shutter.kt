/*
 * Chooses the capture kind: each call returns a new ShutterBuilder with the system intent action
 * for a still image or a video and the matching output file extension.
 */
package me.peltaren.camera.shutter_android

import android.app.Activity
import android.provider.MediaStore
import me.peltaren.camera.shutter_android.builder.ShutterBuilder

/**
 * Entry point of the capture helper: Shutter.with(activity).takePhoto() or .recordVideo().
 */
class Shutter private constructor(private val activity: Activity) {
    companion object {
        @JvmStatic
        fun with(activity: Activity) = Shutter(activity)
    }

    fun takePhoto() = ShutterBuilder(activity, MediaStore.ACTION_IMAGE_CAPTURE, "jpg")

    fun recordVideo() = ShutterBuilder(activity, MediaStore.ACTION_VIDEO_CAPTURE, "mp4")
}
