/*
 * Exercises PreviewActivity's buttons for the image named in its url extra: saving to external
 * storage behind the write permission, setting it as wallpaper, using it as the first screen, and
 * sharing. Images come from the local test server or from a file URL; loading the `missing` URL is
 * expected to fail. WallpaperShadow keeps the bitmap the activity hands to WallpaperManager.
 * Toasts are polled with waitFor because the save result arrives asynchronously.
 */
package com.drameto.letter.nightletter

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Environment
import android.widget.ImageView
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.firstscreen.ScreenService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Robolectric's own WallpaperManager shadow needs an SDK 36 class: this one keeps the bitmap set. */
@Implements(WallpaperManager::class)
class WallpaperShadow {
    @Implementation
    protected fun setBitmap(b: Bitmap?, r: Rect?, backup: Boolean, which: Int): Int { set = b; return 1 }
    companion object { var set: Bitmap? = null }
}

@Config(shadows = [WallpaperShadow::class])
class PreviewTest : AppTest() {
    private val image get() = Servers.youtube.baseUrl().replace("youtube/v3/", "img/x.png")
    private val missing = "file:///nowhere/x.jpg"

    private fun preview(url: String, loaded: Boolean = true): PreviewActivity {
        val a = launch(PreviewActivity::class.java, Intent(app, PreviewActivity::class.java).putExtra("url", url))
        // Waiting for the drawable ensures the image is loaded before any button needs it; URLs
        // expected to fail skip the wait, which would only time out.
        if (loaded) waitFor("image") { a.view<ImageView>(R.id.firstScreeImageView).drawable != null }
        return a
    }

    private fun PreviewActivity.tap(id: Int) { view<android.view.View>(id).performClick(); idle() }

    private fun toast(text: String) = waitFor(text) { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun saveAsksPermissionThenWritesTheImageAndScansIt() {
        val a = preview(image)
        a.tap(R.id.downloadBtn2)
        // The first tap only requests the permission. The test then grants it and replays the
        // result callback with request code 1000.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(WRITE_EXTERNAL_STORAGE))
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        a.onRequestPermissionsResult(1000, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        toast(a.getString(R.string.success_save_image))
        // single() also asserts that exactly one file was written into the directory.
        val saved = File(Environment.getExternalStorageDirectory(), "janggi").listFiles()!!.single()
        assertTrue(saved.name.endsWith(".jpg") && saved.length() > 0)
        // The saved file must be announced to the media scanner, with its absolute path as the
        // intent data.
        val scan = shadowOf(app).broadcastIntents.last { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(saved.absolutePath, scan.data!!.path)
    }

    @Test
    fun aGifIsSavedUnderAGifName() {
        val gif = File.createTempFile("preview", ".img")
        // An 8x8 GIF behind a neutral .img suffix, so the saved name's .gif extension has to come
        // from the image content rather than from the URL.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", gif)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val a = preview(gif.toURI().toString())
        a.tap(R.id.downloadBtn2)
        toast(a.getString(R.string.success_save_image))
        assertTrue(File(Environment.getExternalStorageDirectory(), "janggi").listFiles()!!.single().name.endsWith(".gif"))
    }

    @Test
    fun deniedPermissionAndFailedDownloadShowTheirToasts() {
        val a = preview(image)
        // A denial alone produces the permission toast, with no tap needed.
        a.onRequestPermissionsResult(1000, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(a.getString(R.string.toast_permission), ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        // With the permission granted, a failed download shows the failure toast rather than a
        // permission request.
        val b = preview(missing, loaded = false)
        b.tap(R.id.downloadBtn2)
        toast(b.getString(R.string.fail_save_image))
    }

    @Test
    fun wallpaperFirstScreenAndShare() {
        val a = preview(image)
        a.tap(R.id.wallpaperBtn)
        assertEquals(a.getString(R.string.success_as_wallpaper), ShadowToast.getTextOfLatestToast())
        // Reads the bitmap kept in WallpaperShadow.set; the field is static, so its value outlives
        // a single test.
        assertTrue(WallpaperShadow.set != null)
        a.tap(R.id.firstscreenBtn)
        assertEquals(image, SharedHelper.getFirstScreeImageUrl())
        assertTrue(SharedHelper.firstScreeEnabled)
        // Choosing the first screen stores the URL, turns the flag on and starts ScreenService,
        // all from one tap.
        assertEquals(ScreenService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(a.getString(R.string.success_set_first_scree), ShadowToast.getTextOfLatestToast())
        preview(missing, loaded = false).tap(R.id.shareImageView2)
        // Sharing an image that never loaded shows a literal, unlocalized toast text.
        assertEquals("fail to share", ShadowToast.getTextOfLatestToast())
    }
}
