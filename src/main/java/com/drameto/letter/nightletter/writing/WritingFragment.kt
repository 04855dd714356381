/*
 * Builds a screen for composing a text post, with at most one picked image, and hands it to an
 * activity-scoped MainViewModel. The gallery result stores the picked content URI as a string in
 * postImageUrl. The complete button checks the text, asks for confirmation, then chooses between
 * writing the text alone or writing with an image, depending on whether postImageUrl is blank.
 * With an image, the post is written first to get its key, and the compressed JPEG is uploaded
 * under that key. Once uploaded, the download URL is attached through the view model. The screen
 * closes only when onSuccessWriting emits true.
 */
package com.drameto.letter.nightletter.writing

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.etc.helper.SharedHelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.sql.Timestamp

import com.drameto.letter.nightletter.etc.util.hideSoftKeyboard

class WritingFragment : Fragment() {
    /**
     * Compared against the trimmed text, so "  abc   " counts as 3 characters and is rejected.
     */
    val MIN_SIZE = 10
    /**
     * Used in this code only to build the counter label.
     */
    private val MAX_SIZE = 300
    /**
     * onActivityResult matches this code to tell the gallery pick apart from other results.
     */
    private val REQUEST_CODE_GALLERY = 1003
    var isPostedImage = false
    lateinit var mainViewModel: MainViewModel
    /**
     * Holds the local content URI of the picked image, not a remote address. A blank value means
     * no image, and that sends the OK button to writeBoard instead of writeBoardWithImage.
     */
    var postImageUrl : String = ""
    var storage : FirebaseStorage = FirebaseStorage.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_writing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // Scoped to the activity, so writes and onSuccessWriting events are shared with other
            // fragments of the same activity. The observer set up later relies on this assignment
            // having happened.
            mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }

        requireView().findViewById<TextView>(R.id.cancelTextView).setOnClickListener {
            // The keyboard is hidden before popping, so it does not stay open over the previous
            // screen.
            requireView().findViewById<EditText>(R.id.writingEditText).hideSoftKeyboard()
            findNavController().popBackStack()
        }

        requireView().findViewById<FrameLayout>(R.id.postImageLayout).setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI)
                .setType("image/*")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val mimeTypes = arrayOf("image/jpeg", "image/png")
                // From KitKat on, the picker is narrowed from any image type to JPEG and PNG.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            }
            startActivityForResult(intent, REQUEST_CODE_GALLERY)
        }

        requireView().findViewById<TextView>(R.id.completeTextView).setOnClickListener {
            // The blank check runs first, so whitespace-only input gets this message rather than
            // the minimum-length one.
            if (requireView().findViewById<EditText>(R.id.writingEditText).text.toString().isBlank()) {
                Toast.makeText(it.context, "Put text here.", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Length counts the trimmed text, the text that is saved.
            if (requireView().findViewById<EditText>(R.id.writingEditText).text.trim().length < MIN_SIZE) {
                Toast.makeText(it.context, "write minimum" + MIN_SIZE + " characters ", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Nothing is written until the user presses OK; NO only dismisses the dialog.
            MaterialDialog(it.context).title(null, getString(R.string.writing_notice_popup_title))
                .message(null, getString(R.string.writing_notice_popup_content))
                .positiveButton(null, "OK") {
                    if (postImageUrl.isBlank()) {
                        writeBoard()
                    } else {
                        writeBoardWithImage()
                    }
                }.negativeButton(null, "NO")
                .show()
        }

        requireView().findViewById<EditText>(R.id.writingEditText).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the untrimmed length, spaces included. For example, "hi " shows "3 / 300
                // characters".
                requireView().findViewById<TextView>(R.id.countTextView).text =
                    StringBuilder().append(s?.length.toString()).append(" / ").append(MAX_SIZE.toString()).append(" characters")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Only a true value acts: it pops this screen and hides the upload overlay. A false value
        // is ignored.
        mainViewModel.onSuccessWriting.observe(this, Observer {
            if (it) {
                findNavController().popBackStack()
                requireView().findViewById<RelativeLayout>(R.id.uploadBoardProgress).visibility = View.GONE
            }
        })


    }

    fun writeBoardWithImage() {

        // The overlay stays visible until onSuccessWriting fires or one of the failure paths below
        // hides it.
        requireView().findViewById<RelativeLayout>(R.id.uploadBoardProgress).visibility = View.VISIBLE
        val now = System.currentTimeMillis()
        var timeStamp = Timestamp(now)
        // Timestamp keeps the same epoch milliseconds, so a now of 1000 gives the string "1000".
        val timeStampString : String = timeStamp.time.toString()
        val username = SharedHelper.username
        val text = requireView().findViewById<EditText>(R.id.writingEditText).text.toString().trim()
        val board =
            Board(timestamp = timeStampString, username = username, content = text, postImageUrl = "")

        val storageRef = storage.reference
        val imageUri = Uri.parse(postImageUrl)
        // The picked content URI is turned back into a file path so BitmapFactory can decode it
        // from disk; a media row without a path is read through the content resolver.
        val path = getRealPathFromURI(imageUri)
        val bm = if (path == null) requireContext().contentResolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it) }
            else BitmapFactory.decodeFile(File(path).absolutePath)
        // An image that can't be read posts nothing, and the user stays on the draft.
        if (bm == null) {
            mainViewModel.toastMessage("Failed to post, Try it later.")
            requireView().findViewById<RelativeLayout>(R.id.uploadBoardProgress).visibility = View.GONE
            return
        }
        // The post is written before the upload because its key names the storage path
        // boardImages/<key>/0.jpg.
        val key = mainViewModel.writeAndGetBoardKeyAfterImageUpload(board)
        val baos = ByteArrayOutputStream()
        run {
            // JPEG at quality 50 keeps the uploaded bytes smaller than the decoded bitmap.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos)
            baos.toByteArray()
        }.let { data ->
            val uploadImageRef = storageRef.child("boardImages/${key}/0.jpg")
            val uploadTask = uploadImageRef.putBytes(data)

            // Once the upload finishes, fetch the download URL of the stored image
            uploadTask.continueWithTask { task ->
                if (!task.isSuccessful) {
                    // Rethrowing makes the chained task fail, so the failure listener below runs
                    // instead of fetching a URL.
                    throw task.exception!!
                }
                uploadImageRef.downloadUrl
            }.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Reached only after both the upload and the download-URL lookup succeed.
                    val downloadUri = task.result
                    mainViewModel.writeWithImages(key, downloadUri.toString())
                }
            }.addOnFailureListener {
                // The post written for this image is taken back, and the user stays on the draft.
                mainViewModel.boardRepository.run { boardKey(key); removeBoard {} }
                mainViewModel.toastMessage("Failed to post, Try it later.")
                requireView().findViewById<RelativeLayout>(R.id.uploadBoardProgress).visibility = View.GONE
            }
        }

    }

    fun writeBoard() {
        // Unlike writeBoardWithImage, no progress overlay is shown here. Closing the screen still
        // waits for onSuccessWriting.
        val now = System.currentTimeMillis()
        var timeStamp = Timestamp(now)
        val timeStampString : String = timeStamp.time.toString()
        val username = SharedHelper.username
        val text = requireView().findViewById<EditText>(R.id.writingEditText).text.toString().trim()
        // postImageUrl is left to the Board default here.
        val board =
            Board(timestamp = timeStampString, username = username, content = text)
        mainViewModel.write(board)
    }

    // Resolves a content URI to a file path, falling back to the URI's own path
    private fun getRealPathFromURI(contentURI: Uri): String? {
        // If the fragment has no context, the query is skipped and the URI's own path is returned.
        val result: String?
        val cursor = context?.contentResolver?.query(contentURI, null, null, null, null)
        if (cursor == null) {
            result = contentURI.path
        } else {
            // Reads the file path from the media store's DATA column of the first row; null when
            // there is no row or no such column.
            val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            result = if (cursor.moveToFirst() && idx != -1) cursor.getString(idx) else null
            cursor.close()
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a foreign request code leaves any earlier selection in place.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            isPostedImage = true
            requireView().findViewById<ImageView>(R.id.plusBtn).visibility = View.GONE
            // A later pick replaces the stored URI, so only one image is ever uploaded.
            postImageUrl = data.data.toString()
            // Glide loads the preview straight from the content URI; the bitmap is decoded again
            // only at upload time.
            Glide.with(context!!).load(data.data).into(requireView().findViewById<ImageView>(R.id.postedImageView))
        }
    }


}
