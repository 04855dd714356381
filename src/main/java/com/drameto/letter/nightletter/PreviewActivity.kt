/*
 * Shows one image, given by the "url" intent extra, full screen and lets the user save it, share
 * it, set it as the home wallpaper or set it as the first-screen image handled by ScreenService.
 * onCreate loads the image with Glide into firstScreeImageView and wires the buttons. Saving first
 * checks storage permission, and onRequestPermissionsResult resumes the download once it is
 * granted. Sharing and the wallpaper use the bitmap already on screen, while the download and the
 * first-screen setting use the url itself.
 */
package com.drameto.letter.nightletter

import android.Manifest
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.firstscreen.ScreenService
import kotlinx.android.synthetic.main.activity_preview.*
import java.io.File

class PreviewActivity : AppCompatActivity() {
    /**
     * Read from the launching intent on first use, and used by Glide, the download and the
     * first-screen setting.
     */
    private val url by lazy { intent.getStringExtra("url") }

    /**
     * Set in onDestroy and checked with isFinishing by chooseWallpaper, so that no dialog opens on
     * a destroyed activity.
     */
    var isFinished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)

        // 전체 화면으로 보여준다
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, so the
            // image can fill the whole screen; it is applied only on KitKat and later.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }

        val banner = AdView(this)
        banner.adSize = AdSize.SMART_BANNER
        banner.adUnitId = getString(R.string.admob_banner_key)

        bannerView2.loadAd(AdKey.getAdRequest())
        bannerView2.adListener = object : AdListener() {
            // GONE removes the failed banner from the layout, so no empty strip remains above the
            // image.
            override fun onAdFailedToLoad(errorCode: Int) {
                bannerView2.visibility = View.GONE
            }
        }

        // Zero resources turn off the enter animation, and onBackPressed does the same when the
        // screen closes.
        overridePendingTransition(0, 0)

        // 이미지 선택에 따른 화면 설정
        firstScreeImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // DiskCacheStrategy.ALL keeps both the original and the transformed data on disk, so
        // reopening the same url can load from the cache.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
        Glide.with(this).setDefaultRequestOptions(options).load(url).into(firstScreeImageView)

        downloadBtn2.setOnClickListener {
            saveGallery()
        }
        wallpaperBtn.setOnClickListener { settingWallPaper() }
        firstscreenBtn.setOnClickListener { settingFirstScreen() }

        shareImageView2.setOnClickListener {
            shareImage()
        }
    }

    private fun saveGallery() {
        // Only WRITE_EXTERNAL_STORAGE is checked here; when it is missing, request code 1000 asks
        // for it together with READ_PHONE_STATE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadImage()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), 1000)
        }
    }

    private fun shareImage() {
        try {
            val drawable = findViewById<ImageView>(R.id.firstScreeImageView)?.drawable
            // The cast throws when the view holds a GifDrawable or no drawable; the catch below
            // turns that into the "fail to share" toast.
            val bitmap = (drawable as BitmapDrawable).bitmap
            // insertImage copies the bitmap into MediaStore and returns a content URI string,
            // which is attached as the shared stream.
            val bitmapPath = MediaStore.Images.Media.insertImage(contentResolver, bitmap, "Image Description", null)
            val bitmapUri = Uri.parse(bitmapPath)
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "image/jpeg"
            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri)

            startActivity(Intent.createChooser(intent, "Share Image"))
        } catch (e: Exception) {
            Toast.makeText(this, "fail to share", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it comes first
        // in the request; an empty array, as from an interrupted request, counts as a denial.
        if (grantResults.size == 0 || grantResults.get(0) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, getString(R.string.toast_permission), Toast.LENGTH_SHORT).show()
        } else {
            downloadImage()
        }
    }

    /**
     * The name is the current time in milliseconds plus an extension: ".gif" when the view shows a
     * GifDrawable, otherwise ".jpg". For example, a still image saved at 12345 ms is named
     * "12345.jpg". The url check on ".gif" is used only when the view lookup returns null.
     */
    private fun downloadImage() {
        // 파일과 폴더를 만든다
        val imageFileName = "${String.format("%d", System.currentTimeMillis())}${
        findViewById<ImageView>(R.id.firstScreeImageView)?.let {
            if (it.drawable is GifDrawable) {
                ".gif"
            } else {
                ".jpg"
            }
        } ?: if (url.contains(".gif")) {
            ".gif"
        } else {
            ".jpg"
        }
        }"

        // Files go into a folder named by R.string.distinct under the external storage root, and
        // mkdirs also creates any missing parent folders.
        val storage = Environment.getExternalStorageDirectory()
        val path = "${storage.absolutePath}/${getString(R.string.distinct)}"

        val storageDir = File(path)

        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        // 만든 파일과 폴더에 이미지를 다운로드한다
        Ion.with(this)
            .load("GET", url)
            .write(File(storageDir, imageFileName))
            .setCallback(object : FutureCallback<File> {
                // Ion downloads the url in the background and writes the body to the file; a null
                // exception means the write finished.
                override fun onCompleted(e: java.lang.Exception?, result: File?) {
                    if (e == null) {
                        val storage1 = Environment.getExternalStorageDirectory()
                        // The path is built the same way as storageDir, so the media scan targets
                        // the file that was just written.
                        galleryAddPic("${storage1.absolutePath}/${getString(R.string.distinct)}/$imageFileName")
                        Toast.makeText(this@PreviewActivity, getString(R.string.success_save_image), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@PreviewActivity, getString(R.string.fail_save_image), Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * The scan broadcast asks the media scanner to index the new file, so it shows up in gallery
     * apps.
     */
    private fun galleryAddPic(imagePath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(imagePath)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        sendBroadcast(mediaScanIntent)
    }

    private fun chooseWallpaper() {
        if (isFinishing || isFinished) return

        val list = listOf(getString(R.string.preview_homescreen), getString(R.string.preview_firstscreen), getString(R.string.preview_home_and_firstscreen))

        // The list index picks the action: 0 sets the wallpaper, 1 sets the first screen, and 2
        // does both in that order.
        MaterialDialog(this)
            .title(text = getString(R.string.preview_setting))
            .listItems(items = list) { _, index, _ ->
                when (index) {
                    0 -> {
                        settingWallPaper()
                    }

                    1 -> {
                        settingFirstScreen()
                    }

                    2 -> {
                        settingWallPaper()
                        settingFirstScreen()
                    }
                }
            }
            .show()
    }

    override fun onDestroy() {
        isFinished = true

        super.onDestroy()
    }

    override fun onBackPressed() {
        overridePendingTransition(0, 0)
        super.onBackPressed()
    }

    // 홈 화면으로 설정
    private fun settingWallPaper() {
        // Enabling the drawing cache makes drawingCache return the view as it is drawn,
        // center-cropped to the view's size, rather than the downloaded file. Any exception,
        // including one from setBitmap, shows the failure toast.
        val instance = WallpaperManager.getInstance(this@PreviewActivity)
        try {
            firstScreeImageView.isDrawingCacheEnabled = true
            instance.setBitmap(firstScreeImageView.drawingCache)
            Toast.makeText(this@PreviewActivity, getString(R.string.success_as_wallpaper), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(this@PreviewActivity, getString(R.string.fail_set_wallpaper), Toast.LENGTH_SHORT).show()
        }
    }

    // 화면잠금 화면으로 설정
    private fun settingFirstScreen() {
        // The url is stored before ScreenService starts, and the enabled flag is set after the
        // service is started.
        SharedHelper.setFirstScree(url)

        val intent = Intent(this@PreviewActivity, ScreenService::class.java)
        startService(intent)

        SharedHelper.firstScreeEnabled = true
        Toast.makeText(this@PreviewActivity, getString(R.string.success_set_first_scree), Toast.LENGTH_SHORT).show()
    }
}
