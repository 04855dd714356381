/*
 * Runs the capture screens against a simulated camera app. The splash checks three permissions and
 * forwards its kind extra to CameraMainActivity. Capture writes bytes into the uri the activity
 * handed out and answers with a result. The tests check which views show, the toast, and a copy in
 * the testho folder of external storage announced by a media scan broadcast.
 */
package com.drameto.letter.nightletter

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import me.hh.gallery.PickPhotoView
import me.peltaren.camera.CameraMainActivity
import me.peltaren.camera.CameraSplashActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class CameraTest : AppTest() {
    /**
     * The permissions the splash asks for, in the order it asks for them.
     */
    private val perms = arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA)

    // FileProvider keeps its roots for the JVM, but each test has its own files dir
    @Before
    fun forgetFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /**
     * The extra key, camera or video, chooses the capture kind; the tests only check that the key
     * is carried on.
     */
    private fun splash(kind: String) = Robolectric.buildActivity(CameraSplashActivity::class.java,
        Intent(app, CameraSplashActivity::class.java).putExtra(kind, "action")).setup().get()

    private fun openMain(kind: String): CameraMainActivity {
        shadowOf(app).grantPermissions(*perms)
        val splash = splash(kind)
        val next = shadowOf(splash).nextStartedActivity
        // With every permission granted, the splash forwards the same extra and finishes itself at
        // once.
        assertTrue(next.hasExtra(kind) && splash.isFinishing)
        return launch(CameraMainActivity::class.java, next)
    }

    /** Plays the camera app: writes [bytes] to the output it was handed, then answers [result]. */
    private fun capture(main: CameraMainActivity, action: String, bytes: ByteArray?, result: Int = RESULT_OK) {
        // The request that snap started; its action shows which kind of capture was asked for.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(action, request.action)
        val out = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // the provider's "shutter" name stands for filesDir/shutter
        bytes?.let { File(main.filesDir, out.path!!).writeBytes(it) }
        // Delivers the answer to the activity's onActivityResult; idle lets the screen react.
        shadowOf(main).receiveResult(request, result, null); idle()
    }

    private fun assertCopiedAndScanned(ext: String, bytes: ByteArray) {
        var copy: File? = null
        // Copy and scan happen later, so waitFor polls until exactly one scan broadcast names a
        // file with this extension; a second such file would keep singleOrNull returning null.
        waitFor("copy to testho and media scan") {
            copy = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
                .map { File(it.data!!.path!!) }.singleOrNull { it.name.endsWith(ext) }
            copy != null
        }
        // The copy sits directly in testho and holds the same bytes the camera wrote.
        assertEquals(File(Environment.getExternalStorageDirectory(), "testho"), copy!!.parentFile)
        assertArrayEquals(bytes, copy!!.readBytes())
    }

    /**
     * Both GONE and INVISIBLE count as hidden.
     */
    private fun shown(main: CameraMainActivity, id: Int) = main.view<View>(id).visibility == View.VISIBLE

    @Test
    fun photoIsTakenAtOncePreviewedCopiedAndScanned() {
        val main = openMain("camera")
        val photo = "photo bytes".toByteArray()
        capture(main, MediaStore.ACTION_IMAGE_CAPTURE, photo)
        // A photo shows only the taken-photo image view; the preview and the video view are
        // hidden.
        assertTrue(shown(main, R.id.capture_media_activity_photo_taken_imageview))
        assertTrue(!shown(main, R.id.previewLayout) && !shown(main, R.id.capture_media_activity_photo_taken_videoview))
        assertEquals("사진이 저장되었습니다.", ShadowToast.getTextOfLatestToast())
        assertCopiedAndScanned(".jpg", photo)
    }

    @Test
    fun videoPlaysInThePlayerViewAndIsCopiedAndScanned() {
        val main = openMain("video")
        val video = "video bytes".toByteArray()
        capture(main, MediaStore.ACTION_VIDEO_CAPTURE, video)
        val player = main.view<SimpleExoPlayerView>(R.id.capture_media_activity_photo_taken_videoview)
        assertTrue(shown(main, player.id) && !shown(main, R.id.capture_media_activity_photo_taken_imageview))
        // The player's media uri points at the captured file itself.
        assertArrayEquals(video, File(player.player.mediaUri.path!!).readBytes())
        assertEquals("비디오가 저장되었습니다.", ShadowToast.getTextOfLatestToast())
        assertCopiedAndScanned(".mp4", video)
    }

    @Test
    fun recordingAgainReleasesThePlayerAndTheScreenMadeAgainStartsNoCapture() {
        shadowOf(app).grantPermissions(*perms)
        val ctl = Robolectric.buildActivity(CameraMainActivity::class.java,
            Intent(app, CameraMainActivity::class.java).putExtra("video", "action")).setup()
        // Read anew each time, since recreate replaces the activity and its views.
        val player = { ctl.get().view<SimpleExoPlayerView>(R.id.capture_media_activity_photo_taken_videoview).player }
        capture(ctl.get(), MediaStore.ACTION_VIDEO_CAPTURE, "one".toByteArray())
        val first = player()
        // The record button starts another capture request, which is answered below.
        ctl.get().view<View>(R.id.recordVideoButton).performClick()
        capture(ctl.get(), MediaStore.ACTION_VIDEO_CAPTURE, "two".toByteArray())
        val second = player()
        // After the second capture the first player has no media uri, while the new one is set to
        // play.
        assertEquals(listOf(null, true), listOf(first.mediaUri, second.playWhenReady))
        // Recreation must clear the second player's media uri and start no new capture request.
        ctl.recreate()
        assertEquals(listOf(null, null), listOf(second.mediaUri, shadowOf(ctl.get()).nextStartedActivityForResult))
    }

    @Test
    fun splashAsksForTheThreePermissionsAndLeavesWhenOneIsRefused() {
        // CAMERA is left out, so the splash has to ask.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
        val refused = splash("video")
        val asked = shadowOf(refused).lastRequestedPermission
        // All three are asked for, including the two already granted.
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        assertNull(shadowOf(refused).nextStartedActivity.component)
        // One denied entry is enough for the permission toast and for finishing.
        refused.onRequestPermissionsResult(asked.requestCode, perms, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(app.getString(R.string.toast_permission), ShadowToast.getTextOfLatestToast())
        assertTrue(refused.isFinishing)

        val granted = splash("video")
        // A second splash with all three granted opens CameraMainActivity with the same extra and
        // finishes.
        granted.onRequestPermissionsResult(asked.requestCode, perms, IntArray(3) { PERMISSION_GRANTED })
        val next = shadowOf(granted).nextStartedActivity
        assertEquals(CameraMainActivity::class.java.name, next.component!!.className)
        assertTrue(next.hasExtra("video") && granted.isFinishing)
    }

    @Test
    fun cancelledCaptureShowsItsErrorAndGalleryButtonOpensThePicker() {
        val main = openMain("camera")
        // A cancel with no file written.
        capture(main, MediaStore.ACTION_IMAGE_CAPTURE, null, RESULT_CANCELED)
        // The error message is shown as a toast, and the preview layout stays visible.
        assertEquals("Capture cancelled", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(main, R.id.previewLayout))
        // The gallery button opens a pick intent for a result with PickPhotoView's request code.
        main.view<View>(R.id.goToGalleryButton).performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        assertEquals(PickPhotoView.PICK_PHOTO_REQUEST, pick.requestCode)
    }
}
