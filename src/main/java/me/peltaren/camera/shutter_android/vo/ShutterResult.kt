/*
 * Wraps a capture's absolute path; mediaUri turns it into a file uri.
 */
package me.peltaren.camera.shutter_android.vo

import android.net.Uri
import java.io.File

/** The captured file. */
data class ShutterResult(val absoluteFilePath: String) {
    fun mediaUri(): Uri? = Uri.fromFile(File(absoluteFilePath))
}
