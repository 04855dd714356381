/*
 * Writes posts through the writing screen and checks both the board list and the raw database
 * node. The first test covers the empty and too-short checks, the character counter, trimming and
 * an image picked from a file. The second covers an undecodable image, an upload that cannot be
 * written and a gallery row with only an id, and each failure must leave no board node.
 */
package com.drameto.letter.nightletter.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.drameto.letter.nightletter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class WritingTest : BoardTest() {

    @Test
    fun fabWritesATextPostAndAnImagePostThatTheListShows() {
        login("w1")
        start()
        click(R.id.writeBoardFab)
        click(R.id.completeTextView)
        assertEquals("Put text here.", toast())
        // "too short" is 9 characters, one under the minimum of 10.
        type(R.id.writingEditText, "too short")
        click(R.id.completeTextView)
        assertEquals("write minimum10 characters ", toast())
        val before = System.currentTimeMillis()
        type(R.id.writingEditText, "  first post!  ")
        // The counter includes the surrounding spaces, 2 + 11 + 2 = 15, while the saved content
        // below is trimmed to "first post!".
        assertEquals("15 / 300 characters", v<TextView>(R.id.countTextView).text.toString())
        click(R.id.completeTextView)
        dialog()
        assertEquals(listOf("first post!"), shown())
        val (key, p) = (raw("board") as Map<*, *>).entries.single().let { it.key to it.value as Map<*, *> }
        assertEquals(listOf("first post!", "w1-name", key), listOf(p["content"], p["username"], p["boardKey"]))
        assertTrue((p["timestamp"] as String).toLong() in before..System.currentTimeMillis())

        click(R.id.writeBoardFab)
        click(R.id.postImageLayout)
        val png = File.createTempFile("picked", ".png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The image button starts an activity for a result, and its intent is answered with the
        // PNG file's Uri, as a picker would return it.
        val pick = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        type(R.id.writingEditText, "a post with an image")
        click(R.id.completeTextView)
        dialog()
        assertEquals("a post with an image", shown().first())
        val key2 = (raw("board") as Map<*, *>).keys.single { it != key }
        // The upload is written under the temp folder at boardImages/<key>/0.jpg, and the post's
        // postImageUrl is that file's Uri.
        val stored = File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin/boardImages/$key2/0.jpg")
        assertTrue(stored.length() > 0)
        assertEquals(Uri.fromFile(stored).toString(), raw("board/$key2/postImageUrl"))
        assertEquals(View.VISIBLE, row(R.id.boardRecyclerView, 0)!!.findViewById<View>(R.id.contentImageView).visibility)
    }

    @Test
    fun anUnreadableImageOrAFailedUploadLeavesNoPostAndARowWithoutPathIsRead() {
        login("w2")
        start()
        click(R.id.writeBoardFab)
        // This local helper shadows the base post(). It does not reopen the writing screen, so
        // each later call relies on a failed post leaving that screen open.
        fun post(picked: Uri) {
            click(R.id.postImageLayout)
            shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picked))
            idle()
            type(R.id.writingEditText, "a picture from the gallery")
            click(R.id.completeTextView)
            dialog()
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on Android: bytes that are no picture decode to null
        post(Uri.fromFile(File.createTempFile("notes", ".png").apply { writeText("no picture") }))
        assertEquals(listOf("Failed to post, Try it later.", null), listOf(toast(), raw("board")))

        val png = File.createTempFile("picked", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        // Clears the recorded toasts so that the next check sees only this attempt's toast.
        ShadowToast.reset()
        // storage can't write: its folder is a file
        val images = File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin/boardImages")
        val kept = File(images.path + ".kept")
        // The real folder is moved aside first, and mkdirs recreates the parent so that the empty
        // file can take the folder's path.
        images.renameTo(kept); images.parentFile!!.mkdirs(); images.writeText("")
        // finally puts the folder back even if posting throws, so later uploads can succeed.
        try { post(Uri.fromFile(png)) } finally { images.delete(); kept.renameTo(images) }
        assertEquals(listOf("Failed to post, Try it later.", null), listOf(toast(), raw("board")))

        // a row from a gallery app's provider, with no file path
        val picked = Uri.parse("content://gallery.test/images/7")
        // The row has only an _ID column and no file path, so the post can succeed only by reading
        // the image from the stream registered below.
        shadowOf(home.contentResolver).setCursor(picked, RoboCursor().apply {
            setColumnNames(listOf(MediaStore.Images.Media._ID)); setResults(arrayOf(arrayOf<Any>(7)))
        })
        shadowOf(home.contentResolver).registerInputStreamSupplier(picked) { png.inputStream() }
        post(picked)
        assertEquals(listOf("a picture from the gallery"), shown())
        assertTrue((raw("board") as Map<*, *>).values.single().toString().contains("boardImages"))
    }
}
