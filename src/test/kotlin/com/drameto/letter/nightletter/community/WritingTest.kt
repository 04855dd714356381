package com.drameto.letter.nightletter.community

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.drameto.letter.nightletter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class WritingTest : BoardTest() {

    @Test
    fun fabWritesATextPostAndAnImagePostThatTheListShows() {
        login("w1")
        start()
        click(R.id.writeBoardFab)
        click(R.id.completeTextView)
        assertEquals("Put text here.", toast())
        type(R.id.writingEditText, "too short")
        click(R.id.completeTextView)
        assertEquals("write minimum10 characters ", toast())
        val before = System.currentTimeMillis()
        type(R.id.writingEditText, "  first post!  ")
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
        val pick = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        idle()
        type(R.id.writingEditText, "a post with an image")
        click(R.id.completeTextView)
        dialog()
        assertEquals("a post with an image", shown().first())
        val key2 = (raw("board") as Map<*, *>).keys.single { it != key }
        val stored = File(System.getProperty("java.io.tmpdir"), "firebase-storage-standin/boardImages/$key2/0.jpg")
        assertTrue(stored.length() > 0)
        assertEquals(Uri.fromFile(stored).toString(), raw("board/$key2/postImageUrl"))
        assertEquals(View.VISIBLE, row(R.id.boardRecyclerView, 0)!!.findViewById<View>(R.id.contentImageView).visibility)
    }
}
