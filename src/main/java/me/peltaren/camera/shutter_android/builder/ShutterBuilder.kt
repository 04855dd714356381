/*
 * snap names the output file, turns it into a content uri, launches the camera for a result and
 * returns the listener that the activity must feed from its onActivityResult.
 */
package me.peltaren.camera.shutter_android.builder

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * One capture: the system camera app is asked to write into a new file of this app, handed over
 * through the app's FileProvider ("<package>.shutter").
 */
class ShutterBuilder(private val activity: Activity, private val action: String, private val extension: String) {
    /**
     * App-specific external storage by default; usePrivateAppInternalStorage must be called before
     * snap to switch to filesDir.
     */
    private var directory: File? = activity.getExternalFilesDir(null)

    fun usePrivateAppInternalStorage() = apply { directory = activity.filesDir }

    fun snap(callback: ShutterResultCallback): ShutterResultListener {
        val dir = File(directory, "shutter").apply { mkdirs() }
        // Named by the current time in milliseconds plus the extension.
        val file = File(dir, "${System.currentTimeMillis()}.$extension")
        // The authority must match a FileProvider declared for the app whose paths cover this
        // folder, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".shutter", file)
        val intent = Intent(action)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CODE)
        return ShutterResultListener(REQUEST_CODE, file, callback)
    }

    companion object {
        /**
         * Every builder uses this code, so the listener tells requests apart by code only.
         */
        const val REQUEST_CODE = 2801
    }
}
