/*
 * Starts a photo or video capture through the Shutter builder, picked by which extra the launching
 * intent carries. It shows the result in an image view or an ExoPlayer view. It also copies the
 * captured file into a folder on external storage and asks the media scanner to index the copy.
 * initActivity sets actionType from the extras, and onCreate wires the buttons and starts the
 * matching capture on a fresh start. Each capture stores the ShutterResultListener it returns, and
 * onActivityResult forwards results to that listener, so a capture must be running before a result
 * arrives.
 */
package me.peltaren.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.koushikdutta.ion.Ion
import com.simplemobiletools.commons.activities.BaseSplashActivity

import java.io.File

import kotlinx.android.synthetic.main.activity_camera_main.*

import me.peltaren.camera.shutter_android.ExoPlayerUtil
import me.peltaren.camera.shutter_android.Shutter
import me.peltaren.camera.shutter_android.builder.ShutterResultCallback
import me.peltaren.camera.shutter_android.builder.ShutterResultListener
import me.peltaren.camera.shutter_android.vo.ShutterResult
import me.hh.gallery.PickPhotoView

class CameraMainActivity : BaseSplashActivity() {
    /**
     * Holds the player for the latest recorded video. It is replaced on each recording and
     * released in onDestroy.
     */
    internal var exoPlayer: SimpleExoPlayer? = null
    /**
     * Set by each call to recordVideo or takePhoto, so only the most recent capture receives
     * forwarded activity results.
     */
    private var shutterResultListener: ShutterResultListener? = null
    private var isFirst = true
    /**
     * This is lateinit and only initActivity sets it, so initActivity must run with one of the two
     * extras present before onCreate reads it.
     */
    lateinit var actionType: ActionType

    enum class ActionType {
        CAMERA,
        VIDEO
    }

    /**
     * If both extras are present, VIDEO wins because its check runs second. With neither extra,
     * actionType stays unset.
     */
    override fun initActivity() {
        if (intent.extras != null && intent.extras!!.containsKey(CAMERA_ACTION)) {
            actionType = ActionType.CAMERA
        }
        if (intent.extras != null && intent.extras!!.containsKey(VIDEO_ACTION)) {
            actionType = ActionType.VIDEO
        }
    }

    override fun getAppPackageName(): String {
        return packageName
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_main)

        backButton.setOnClickListener {
            finish()
        }

        goToGalleryButton.setOnClickListener {
            // Opens the gallery picker for a single photo, in three columns, with a camera entry
            // and without GIFs.
            PickPhotoView.Builder(this)
                    .setPickPhotoSize(1)
                    .setShowCamera(true)
                    .setSpanCount(3)
                    .setLightStatusBar(true)
                    .setShowGif(false)
                    .start()
        }

        takePictureButton.setOnClickListener {
            takePhoto()
        }

        recordVideoButton.setOnClickListener {
            recordVideo()
        }

        // This makes the first capture start without a tap. isFirst lives on the instance, so a
        // recreated activity, which has saved state, starts none.
        if(isFirst && savedInstanceState == null) {
            isFirst = false
            // Any value other than CAMERA, which means VIDEO, records instead.
            if(actionType == ActionType.CAMERA) {
                takePhoto()
            } else {
                recordVideo()
            }
        }
    }


    /**
     * Records into app-private storage, then plays the clip and copies it to a public folder. This
     * follows the same steps as takePhoto, with an .mp4 name.
     */
    private fun recordVideo() {
        shutterResultListener =
            Shutter.with(this)
                .recordVideo()
                .usePrivateAppInternalStorage()
                .snap(object : ShutterResultCallback {
                    override fun onComplete(result: ShutterResult) {
                        setUpPreviewVisibility(isCamera = false)

                        // This requires a non-null media URI; the !! throws otherwise. The last
                        // capture's player is released first.
                        exoPlayer?.release()
                        exoPlayer = ExoPlayerUtil.getMp4StreamingExoPlayer(this@CameraMainActivity, result.mediaUri()!!)

                        val playerView = findViewById<SimpleExoPlayerView>(R.id.capture_media_activity_photo_taken_videoview)
                        playerView.player = exoPlayer

                        // The name is the capture time in epoch milliseconds; for example, a
                        // capture at 1700000000000 becomes 1700000000000.mp4 in the testho folder
                        // at the external storage root.
                        val fileName = String.format("%d", System.currentTimeMillis()) + ".mp4"
                        val extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                        val path = "$extStorageDirectory/testho"
                        val dir = File(path)
                        // The folder is created on first use. On later saves it already exists and
                        // is left as is.
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val outFile = File(dir, fileName)

                        // Ion copies the private file to outFile asynchronously. The gallery scan
                        // runs only when the copy reports no exception, so a failed copy is never
                        // indexed.
                        Ion.with(this@CameraMainActivity)
                            .load(result.absoluteFilePath)
                            .write(outFile)
                            .setCallback { e, file ->
                                if (e == null) {
                                    galleryAddPic(outFile.absolutePath)
                                }
                            }
                        // This runs without waiting for the Ion copy, which finishes on its own
                        // callback.
                        showVideoPlayer()
                        Toast.makeText(camera_main_root_view.context, "비디오가 저장되었습니다.", Toast.LENGTH_SHORT).show()
                    }

                    // Shows the library's message; the stored listener stays in place.
                    override fun onError(humanReadableErrorMessage: String, error: Throwable) {
                        Toast.makeText(camera_main_root_view.context, humanReadableErrorMessage, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Captures a photo into app-private storage, displays it with Glide, and copies it to a .jpg
     * in the same public folder used for videos.
     */
    private fun takePhoto() {
        shutterResultListener =
            Shutter.with(this)
                .takePhoto()
                .usePrivateAppInternalStorage()
                .snap(object : ShutterResultCallback {
                    override fun onComplete(result: ShutterResult) {
                        setUpPreviewVisibility(isCamera = true)

                        previewLayout.visibility = View.GONE
                        // Glide reads the private capture path, not the public copy, so the image
                        // appears even while the copy is still in progress.
                        Glide.with(this@CameraMainActivity).load(result.absoluteFilePath)
                            .into(capture_media_activity_photo_taken_imageview)

                        val fileName = String.format("%d", System.currentTimeMillis()) + ".jpg"
                        val extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()
                        val path = "$extStorageDirectory/testho"
                        val dir = File(path)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val outFile = File(dir, fileName)

                        Ion.with(this@CameraMainActivity)
                            .load(result.absoluteFilePath)
                            .write(outFile)
                            .setCallback { e, file ->
                                if (e == null) {
                                    galleryAddPic(outFile.absolutePath)
                                }
                            }
                        showImageView()
                        Toast.makeText(camera_main_root_view.context, "사진이 저장되었습니다.", Toast.LENGTH_SHORT).show()
                    }

                    override fun onError(humanReadableErrorMessage: String, error: Throwable) {
                        Toast.makeText(camera_main_root_view.context, humanReadableErrorMessage, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * Hides the live preview and shows exactly one result view: isCamera true selects the image
     * view, false selects the video view.
     */
    private fun setUpPreviewVisibility(isCamera: Boolean) {
        previewLayout.visibility = View.GONE
        capture_media_activity_photo_taken_videoview.visibility = if (isCamera) View.GONE else View.VISIBLE
        capture_media_activity_photo_taken_imageview.visibility = if (isCamera) View.VISIBLE else View.GONE
    }

    /**
     * Broadcasts a media-scanner request for the file's URI so the copied file shows up in gallery
     * apps.
     */
    private fun galleryAddPic(imagePath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(imagePath)
        mediaScanIntent.data = Uri.fromFile(f)
        sendBroadcast(mediaScanIntent)
    }

    private fun showVideoPlayer() {
        capture_media_activity_photo_taken_videoview.visibility = View.VISIBLE
        capture_media_activity_photo_taken_imageview.visibility = View.GONE
    }

    private fun showImageView() {
        capture_media_activity_photo_taken_videoview.visibility = View.GONE
        capture_media_activity_photo_taken_imageview.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // The player is released before the superclass teardown; a null player, when no video was
        // recorded, is skipped.
        exoPlayer?.release()
        super.onDestroy()
    }

    /**
     * Offers the result to the capture listener first and passes it to the superclass only when
     * the listener declines it. The !! needs takePhoto or recordVideo to have run on this
     * instance.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!shutterResultListener!!.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
