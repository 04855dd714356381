/*
 * Builds custom views in code and checks that they inflate their own layouts and load a board
 * image from a file path. It also checks that a reply row offers delete or reply depending on
 * whether its last ReplyInfo field equals SharedHelper.userId.
 */
package com.drameto.letter.nightletter

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.drameto.letter.nightletter.board.data.BoardDetail.ReplyInfo
import com.drameto.letter.nightletter.board.widget.BoardViewerImageView
import com.drameto.letter.nightletter.board.widget.SquaredImageItemView
import com.drameto.letter.nightletter.boarddetail.ReplyItemView
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class CustomViewTest : AppTest() {
    /**
     * Lazy, so the activity is built on first use inside a test.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun imageViewsInflateTheirLayoutsAndShowTheImageGiven() {
        val squared = SquaredImageItemView(activity)
        assertSame(squared.findViewById<View>(R.id.gallery), squared.imageView)
        val image = File(app.cacheDir, "post.png")
        // A real 8 by 8 PNG, so the image loader has a file it can decode.
        image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val viewer = BoardViewerImageView(activity)
        activity.setContentView(viewer)
        viewer.setBoardImageView(image.path)
        // The drawable appears only once loading finishes, so the test polls.
        waitFor("board image") { viewer.boardContentImageView.drawable != null }
        assertSame(viewer.findViewById<View>(R.id.boardContentImageView), viewer.boardContentImageView)
        assertTrue(viewer.boardContentImageView.isClickable)
    }

    @Test
    fun replyOffersDeleteOnOnesOwnReplyAndReplyOnOthers() {
        // "me" equals the last ReplyInfo field of the first reply below, which makes that reply
        // one's own.
        SharedHelper.userId = "me"
        val calls = mutableListOf<Any?>()
        val reply = ReplyItemView(activity)
        reply.replyItemViewListener = object : ReplyItemView.ReplyItemViewListener {
            override fun removeReply(replyItemView: ReplyItemView) { calls += replyItemView }
            override fun writeReplyOfReply(token: String?) { calls += token }
        }
        reply.setReplyInfo(ReplyInfo("t1", "k1", "mine", "", "kim", "me"))
        // The fifth field is shown before the third, and an own reply shows no reply label.
        assertEquals(listOf("kim", "mine"), texts(reply))
        assertEquals(View.VISIBLE, reply.removeButton.visibility)
        // removeReply receives the row itself.
        reply.removeButton.performClick()
        reply.setReplyInfo(ReplyInfo("t2", "k2", "theirs", "", "lee", "other"))
        assertEquals(listOf("lee", "theirs", activity.getString(R.string.view_reply_reply)), texts(reply))
        assertEquals(View.GONE, reply.removeButton.visibility)
        // writeReplyOfReply receives the first ReplyInfo field, t2.
        reply.replyTextView.performClick()
        assertEquals(listOf(reply, "t2"), calls)
    }
}
