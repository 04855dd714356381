/*
 * Receives one capture's outcome: the saved file, or a message with a matching exception.
 */
package me.peltaren.camera.shutter_android.builder

import me.peltaren.camera.shutter_android.vo.ShutterResult

interface ShutterResultCallback {
    fun onComplete(result: ShutterResult)

    fun onError(humanReadableErrorMessage: String, error: Throwable)
}
