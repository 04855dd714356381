/*
 * Keeps the request code and file chosen by ShutterBuilder.snap until the activity passes its
 * result in.
 */
package me.peltaren.camera.shutter_android.builder

import android.app.Activity
import android.content.Intent
import me.peltaren.camera.shutter_android.vo.ShutterResult
import java.io.File

/**
 * Turns the camera app's answer into a ShutterResult. Returns false for results of other requests.
 */
class ShutterResultListener(
    private val requestCode: Int,
    private val file: File,
    private val callback: ShutterResultCallback
) {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != this.requestCode) return false
        // The camera writes into the file itself, so success needs RESULT_OK and the file present;
        // data is not read.
        if (resultCode == Activity.RESULT_OK && file.exists()) {
            callback.onComplete(ShutterResult(file.absolutePath))
        } else {
            // Any other code, or RESULT_OK without a file, is reported as a failure.
            val message = if (resultCode == Activity.RESULT_CANCELED) "Capture cancelled" else "Capture failed"
            callback.onError(message, IllegalStateException(message))
        }
        return true
    }
}
