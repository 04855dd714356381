/*
 * Runs RSSPullService once with a list of users and checks that the local FCM test server receives
 * one reply notice per user token. Each notice must carry the reply title, the content, the reply
 * flag and the server key in its authorization header.
 */
package com.drameto.letter.nightletter

import android.content.Intent
import com.drameto.letter.nightletter.etc.service.RSSPullService
import com.drameto.letter.nightletter.user.UserDTO
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.util.concurrent.TimeUnit

class ReplyNoticeTest : AppTest() {

    @Test
    fun eachUserInTheListGetsOneReplyMessage() {
        val users = arrayListOf(UserDTO("u1", "kim", fcmToken = "token-1"), UserDTO("u2", "lee", fcmToken = "token-2"))
        // Counting from the current size keeps messages from earlier tests in this JVM out of the
        // check.
        val before = Servers.fcm.messages().size
        val intent = Intent(app, RSSPullService::class.java).putExtra("userlist", users)
        Robolectric.buildIntentService(RSSPullService::class.java, intent).handleIntent()
        waitFor("two sends") {
            // Advancing the test clock lets work scheduled on the computation scheduler run, since
            // AppTest replaced that scheduler with this clock.
            clock.advanceTimeBy(500, TimeUnit.MILLISECONDS)
            Servers.fcm.messages().size >= before + 2
        }
        val sent = Servers.fcm.messages().drop(before)
        // Sorted, because the two sends may arrive in either order.
        assertEquals(listOf("token-1", "token-2"), sent.map { it.to }.sorted())
        sent.forEach {
            assertEquals(app.getString(R.string.message_reply), it.data["title"])
            assertEquals(app.getString(R.string.message_reply_contents), it.data["content"])
            assertEquals("true", it.data["isReply"])
            assertEquals("key=" + app.getString(R.string.fcm_server), it.authorization)
        }
    }
}
