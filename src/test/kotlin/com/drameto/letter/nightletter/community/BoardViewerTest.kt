/*
 * Drives the post viewer. open seeds an older post by user vb, then a post with an image by user
 * va, with two replies added through the repository. It then sets the viewing user, starts the
 * board tab and taps row 0, which is va's post because it was written last. replies is the layout
 * that holds the reply rows in order. push finds the latest message the FCM test server received
 * for a device token, so the token tells a push to the post's author apart from a push to a
 * replied-to user.
 */
package com.drameto.letter.nightletter.community

import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drameto.letter.nightletter.PreviewActivity
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.Servers
import com.drameto.letter.nightletter.board.BoardFragment
import com.drameto.letter.nightletter.board.data.BoardDetail.ReplyInfo
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.etc.repository.BoardRepositoryImpl
import com.drameto.letter.nightletter.user.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class BoardViewerTest : BoardTest() {
    private lateinit var key: String
    private val replies get() = v<LinearLayout>(R.id.replyLayout)

    /** Bob's post, then Alice's post with an image and a reply by Bob; the viewer opened on Alice's. */
    private fun open(user: String) {
        // login sets a distinct token per user, so a push can be traced to its recipient.
        login("vb", "tokB-viewer")
        post("bob's older post")
        login("va", "tokA-viewer")
        key = post("alice asks a question", "file:///picture.png")
        // Replies are written straight to the repository with an empty callback, so the viewer
        // finds them already stored.
        BoardRepositoryImpl().reply(key, ReplyInfo("tokB-viewer", null, "bob answers", "1", "bob", "vb")) {}
        BoardRepositoryImpl().reply(key, ReplyInfo("tokC-viewer", null, "carol agrees", "2", "carol", "vc")) {}
        // Only userId is changed: "va" makes the viewer the post's author, and "" leaves nobody
        // logged in.
        SharedHelper.userId = user
        start()
        tap(row(R.id.boardRecyclerView, 0)!!.findViewById(R.id.overalLayout))
    }

    private fun send(text: String) { v<EditText>(R.id.replyEditText).append(text); click(R.id.sendTextView) }
    private fun push(to: String) = Servers.fcm.messages().lastOrNull { it.to == to }

    @Test
    fun tappedPostShowsContentImageAndRepliesAndAReplyIsStoredCountedAndPushed() {
        open("va")
        assertEquals("alice asks a question", v<TextView>(R.id.contentTextView).text.toString())
        click(R.id.postedImageView2)
        val preview = shadowOf(home).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals("file:///picture.png", preview.getStringExtra("url"))
        assertTrue("bob answers" in texts(replies.getChildAt(0)))
        assertTrue("carol agrees" in texts(replies.getChildAt(1)))

        send("thanks for that")
        assertTrue("thanks for that" in texts(replies.getChildAt(2)))
        // The count is 1 after the reply sent through the screen, so the two replies added at open
        // did not raise it.
        assertEquals(1L, raw("board/$key/replyCount"))
        assertTrue(raw("boarddetail/$key/replyInfoMap").toString().contains("thanks for that"))
        // The reply pushes to tokA-viewer, the post author's token, with "key=" plus the
        // fcm_server string as its authorization.
        waitFor("push") { push("tokA-viewer") != null }
        assertEquals("key=" + home.getString(R.string.fcm_server), push("tokA-viewer")!!.authorization)
        home.onBackPressed(); idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the scroll to the reply comes after leaving
        assertTrue(home.current() is BoardFragment)
    }

    @Test
    fun shortReplyIsRefusedAndLoggedOutSendOpensLogin() {
        open("")
        // "hey" is refused with the length toast. Appending " there" makes "hey there", which gets
        // past that check and, with no user, opens login.
        send("hey")
        assertEquals(home.getString(R.string.toast_reply_limit), toast())
        send(" there")
        assertTrue(home.current() is LoginFragment)
    }

    @Test
    fun replyOfReplyPushesToThatUserAndTheAuthorRemovesReplyAndPostAndTogglesBookmark() {
        open("va")
        // Tapping a reply's text starts a reply to its writer by prefilling "@bob ".
        tap(replies.getChildAt(0).findViewById(R.id.replyTextView))
        assertEquals("@bob ", v<EditText>(R.id.replyEditText).text.toString())
        send("you are right")
        // A reply to a reply pushes to that reply's writer, tokB-viewer, with the reply-of-reply
        // title.
        waitFor("push") { push("tokB-viewer") != null }
        assertEquals(home.getString(R.string.message_reply_of_reply), push("tokB-viewer")!!.data["title"])

        // Row 2 is the reply just sent. Deleting it after confirming brings the count from 1 back
        // to 0.
        tap(replies.getChildAt(2).findViewById(R.id.replyDeleteButton))
        dialog()
        assertEquals(2, replies.childCount)
        assertEquals(0L, raw("board/$key/replyCount"))
        assertFalse(raw("boarddetail/$key/replyInfoMap").toString().contains("you are right"))

        // Adding a bookmark needs no dialog, while removing one asks for confirmation first.
        click(R.id.bookmarkImageView)
        assertTrue(key in SharedHelper.bookmarkDTO)
        click(R.id.bookmarkImageView)
        dialog()
        assertFalse(key in SharedHelper.bookmarkDTO)

        // Removing the post after confirming deletes it from the database, leaving only the older
        // post on the board.
        click(R.id.removeImageView)
        dialog()
        assertEquals(listOf("bob's older post"), boards())
        assertNull(raw("board/$key"))
    }
}
