/*
 * Feeds data-only RemoteMessages to MyFirebaseMessagingService and inspects the resulting
 * notification, the stored counter and the launcher badge broadcast. receive cancels all
 * notifications first, so each call returns the single notification its message produced, or null.
 * SharedHelper's count keeps growing across the calls within one test. opens unwraps the content
 * PendingIntent to the Intent it will start.
 */
package com.drameto.letter.nightletter

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import com.drameto.letter.nightletter.etc.MyFirebaseMessagingService
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.etc.util.DispatchActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushMessageTest : AppTest() {
    private val image get() = Servers.youtube.baseUrl().replace("youtube/v3/", "img/x.png")
    /**
     * One service instance per test, created on first use, so it is built after AppTest's setup
     * has run.
     */
    private val service by lazy { Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get() }
    private val nm get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun receive(vararg data: Pair<String, String>): Notification? {
        nm.cancelAll()
        service.onMessageReceived(RemoteMessage.Builder("/topics/janggi").setData(mapOf(*data)).build())
        idle()
        return shadowOf(nm).allNotifications.singleOrNull()
    }

    private fun Notification.opens(): Intent = shadowOf(contentIntent).savedIntent

    @Test
    fun videoMessageRaisesCountAndBadgeAndOpensTheDeepLink() {
        // Registering a receiver for the badge action gives the badge broadcast a resolvable
        // target, so the test can read the count it carries.
        val badge = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(badge), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "launcher"; name = "Badges" }
        })
        val n = receive("title" to "t", "videoId" to "jgContest01", "url" to image)!!
        assertEquals(1, SharedHelper.getNotificationCount())
        assertEquals(1, shadowOf(app).broadcastIntents.last { it.action == badge }.getIntExtra("badge_count", -1))
        assertEquals(DispatchActivity::class.java.name, n.opens().component!!.className)
        // A videoId becomes a video deep link handled by DispatchActivity, the same route
        // DispatchTest follows.
        assertEquals("video://community?videoId=jgContest01", n.opens().dataString)
    }

    @Test
    fun payloadPicksTheNotification() {
        val market = "market://details?id=com.other"
        // marketUrl wins over url and is turned into a market details link for that package name.
        assertEquals(market, receive("url" to image, "marketUrl" to "com.other")!!.opens().dataString)
        assertEquals(market, receive("marketUrl" to "com.other")!!.opens().dataString)
        assertEquals(HomeActivity::class.java.name, receive("url" to image)!!.opens().component!!.className)
        val plain = receive("title" to "t", "content" to "c")!!
        assertEquals(HomeActivity::class.java.name, plain.opens().component!!.className)
        assertEquals(Notification.PRIORITY_DEFAULT, plain.priority)
        // isVibrate set to true raises the priority to max; without it the priority stays default.
        assertEquals(Notification.PRIORITY_MAX, receive("title" to "t", "content" to "c", "isVibrate" to "true")!!.priority)
        // A title without content posts nothing but is still counted: six messages received so
        // far, so the count is 6.
        assertEquals(null, receive("title" to "t"))
        assertEquals(6, SharedHelper.getNotificationCount())
    }

    @Test
    fun notificationsOffPostNothingButStillCount() {
        SharedHelper.setNotificationEnabled(false)
        assertEquals(null, receive("title" to "t", "content" to "c"))
        assertEquals(1, SharedHelper.getNotificationCount())
    }

    @Test
    fun newTokenStoresTheInstanceIdToken() {
        // The token argument is not what gets stored; the service saves the token reported by
        // FirebaseInstanceId.
        service.onNewToken("ignored"); idle()
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        assertTrue(token.isNotEmpty())
        assertEquals(token, SharedHelper.getFirebaseToken())
    }
}
