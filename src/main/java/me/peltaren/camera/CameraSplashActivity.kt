/*
 * Checks that both storage permissions and the camera permission are granted, and requests all
 * three together when any is missing. Once they are granted, it forwards the camera or video extra
 * from its own intent to CameraMainActivity and finishes. A denial shows a toast and closes the
 * screen.
 */
package me.peltaren.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.simplemobiletools.commons.activities.BaseSplashActivity

class CameraSplashActivity : BaseSplashActivity() {
    private val PERMISSION_REQUEST_CODE = 1001

    override fun getAppPackageName(): String = packageName
    override fun initActivity() {
        if (hasNotCameraStoragePermission()) {
            checkPermission()
            return
        }

        // When everything is already granted, it moves on without a request.
        openCameraMainActivity()
    }

    private fun openCameraMainActivity() {
        // CameraMainActivity checks only the extra's key, so the "action" value is not read. With
        // both extras only the camera is opened.
        if (intent.extras != null && intent.extras!!.containsKey(CAMERA_ACTION)) {
            val i = Intent(this, CameraMainActivity::class.java)
            i.putExtra(CAMERA_ACTION, "action")
            startActivity(i)
            finish()
        } else if (intent.extras != null && intent.extras!!.containsKey(VIDEO_ACTION)) {
            val i = Intent(this, CameraMainActivity::class.java)
            i.putExtra(VIDEO_ACTION, "action")
            startActivity(i)
            finish()
        }
    }

    /**
     * True when at least one of the three permissions is not granted.
     */
    private fun hasNotCameraStoragePermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED

    private fun checkPermission() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Indices 0, 1 and 2 match the array order in checkPermission: write, read, camera. An
        // empty result, as from an interrupted request, takes the toast branch.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            openCameraMainActivity()
        } else {
            Toast.makeText(this, getString(R.string.toast_permission), Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
