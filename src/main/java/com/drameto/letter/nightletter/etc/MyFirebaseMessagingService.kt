/*
 * Receives Firebase Cloud Messaging pushes, updates the launcher badge count, and turns each
 * message's data fields into a system notification whose layout and tap target depend on which
 * fields are present. onMessageReceived logs the message, syncs the badge from SharedHelper and,
 * if notifications are enabled there, hands the data values to sendNotification. sendNotification
 * picks the first matching case among five, builds the notification, makes sure the channel exists
 * through createOreoChannel, and then posts it. Cases that show an image fetch it over HTTP
 * through getBitmapFromURL. onNewToken stores the current registration token in SharedHelper.
 */
package com.drameto.letter.nightletter.etc

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.drameto.letter.nightletter.HomeActivity
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.etc.util.DispatchActivity

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import me.leolin.shortcutbadger.ShortcutBadger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "MyFirebaseMsgService"
    /**
     * Shared by every builder in sendNotification and by createOreoChannel. The two must stay
     * equal, or posts on API 26+ target a channel that was never registered.
     */
    private val CHANNEL_ID = "MessagingChannel"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.d(TAG, "From: " + remoteMessage!!.from!!)

        // A non-empty data map only triggers handleNow, which just logs. The displayed
        // notification is built from this same map further down.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
            handleNow()
        }

        // The notification part of the message is only logged. Display is driven entirely by the
        // data map.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: " + it.body)
        }

        // The badge is refreshed on every message, even when notifications are switched off. Only
        // the visible notification below is gated by the enabled flag.
        SharedHelper.setNotificationCount(SharedHelper.getNotificationCount())
        ShortcutBadger.applyCount(this@MyFirebaseMessagingService, SharedHelper.getNotificationCount())

        if (SharedHelper.getNotificationEnabled())
            // Each value is looked up by key and is null when the key is absent. sendNotification
            // treats null and blank alike through isNullOrBlank.
            sendNotification(remoteMessage.data["title"], remoteMessage.data["content"], remoteMessage.data["url"], remoteMessage.data["marketUrl"], remoteMessage.data["videoId"], remoteMessage.data["boardKey"], remoteMessage.data["isReply"], remoteMessage.data["isVibrate"])
    }

    /**
     * Placeholder hook for data payloads. It performs no work beyond logging.
     */
    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }

    /**
     * Chooses a layout by the first test that holds, in this order: videoId and url, url and
     * marketUrl, marketUrl alone, url alone, then title and content. If none holds, nothing is
     * posted. For example, videoId set with url blank skips the first case; if marketUrl is also
     * blank, it reaches the title/content test.
     */
    private fun sendNotification(title: String? = "", content: String? = "", url : String?, marketUrl : String?, videoId : String?, boardKey : String?, isReply : String?, isVibrate : String?) {

        // The else arm of the when always assigns a mipmap, so the 0 start value is never decoded.
        var logo = 0

        // Launcher icon depends on the app variant
        when(getString(R.string.distinct)) {
            "baduk" -> logo = R.mipmap.ic_launcher_baduk
            "badminton" -> logo = R.mipmap.ic_launcher_badminton
            "janggi" -> logo = R.mipmap.ic_launcher_janggi
            "building" -> logo = R.mipmap.ic_launcher_building
            "danggu" -> logo = R.mipmap.ic_launcher_danggu
            "golf" -> logo = R.mipmap.ic_launcher_golf
            "screengolf" -> logo = R.mipmap.ic_launcher_screengolf
            "tennis" -> logo = R.mipmap.ic_launcher_tennis
            "fishing" -> logo = R.mipmap.ic_launcher_fishing
            "zumba" -> logo = R.mipmap.ic_launcher_zumba
            else -> logo = R.mipmap.ic_launcher_baduk
        }

        // Decoded once for use as the large icon in the four standard cases. The custom-view case
        // passes the resource id to its layouts instead.
        val decodedByte = BitmapFactory.decodeResource(resources, logo)

        if (!videoId.isNullOrBlank() && !url.isNullOrBlank()) {
            val intent = Intent(this, DispatchActivity::class.java).apply {
                data = Uri.parse("video://community?videoId=$videoId")
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            // One-shot, so the tap intent works only once. Each notification asks with its own
            // request code, so a tap on one leaves the others' intents working.
            val pendingIntent : PendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
            // Collapsed layout with preview, launcher icon, title and app name. A failed download
            // leaves a null bitmap in the preview view.
            val smallContentView = RemoteViews(packageName, R.layout.notification_small).apply {
                setImageViewBitmap(R.id.previewImage, getBitmapFromURL(url))
                setImageViewResource(R.id.smallLauncherIcon, logo)
                setTextViewText(R.id.title, title)
                setTextViewText(R.id.appname, getString(R.string.appname))
            }
            // Expanded layout shows the same content through a separate set of view ids.
            val largeContentView = RemoteViews(packageName, R.layout.notification_large).apply {
                setImageViewBitmap(R.id.preview, getBitmapFromURL(url))
                setTextViewText(R.id.title2, title)
                setImageViewResource(R.id.largeLauncherIcon, logo)
                setTextViewText(R.id.appname2, getString(R.string.appname))
            }

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // PRIORITY_HIGH applies below API 26. From API 26 on, the channel's importance decides
            // instead.
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification)
                    .setCustomContentView(smallContentView)
                    .setCustomBigContentView(largeContentView)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build()

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Runs before notify so the channel exists on API 26+. Below API 26 it does nothing.
            createOreoChannel()

            // The id is the low 32 bits of the current time in milliseconds, so each message
            // usually adds a new notification rather than replacing an earlier one. Two posts in
            // the same millisecond would share an id, and the later one would replace the first.
            notificationManager.notify(System.currentTimeMillis().toInt(), mBuilder)

        } else if (!url.isNullOrBlank() && !marketUrl.isNullOrBlank()) {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=$marketUrl")
            }
            val pendingIntent : PendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            mBuilder
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(decodedByte)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            // The expanded style repeats the title above the picture fetched from url.
            val bigPicture = NotificationCompat.BigPictureStyle(mBuilder)
            bigPicture.setBigContentTitle(title)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            if (url != null) bigPicture.bigPicture(getBitmapFromURL(url))


            mBuilder.setStyle(bigPicture)

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            createOreoChannel()
            notificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
        } else if (!marketUrl.isNullOrBlank()) {
            // Store case without a picture: the large icon is the app variant's launcher bitmap
            // decoded above.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("market://details?id=$marketUrl")
            }
            val pendingIntent : PendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            mBuilder
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(decodedByte)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            createOreoChannel()
            notificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
        } else if (!url.isNullOrBlank()) {
            // Picture-only case: a tap opens HomeActivity, and the expanded view shows the image
            // from url.
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)

            // CLEAR_TOP brings an existing HomeActivity forward by finishing the activities
            // stacked above it.
            val intent = Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent : PendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            mBuilder
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(decodedByte)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            val bigPicture = NotificationCompat.BigPictureStyle(mBuilder)
            bigPicture.setBigContentTitle(title)
            val options = BitmapFactory.Options()
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            if (url != null) bigPicture.bigPicture(getBitmapFromURL(url))

            mBuilder.setStyle(bigPicture)

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            createOreoChannel()
            notificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
        } else if (!title.isNullOrBlank() && !content.isNullOrBlank()) {
            val mBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            val intent = Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            val pendingIntent : PendingIntent = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            mBuilder
                .setSmallIcon(R.drawable.notification)
                .setLargeIcon(decodedByte)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            // Max priority and sound are added only when isVibrate is exactly "true". Any other
            // value, including null or "TRUE", posts at default priority with no explicit sound.
            // On API 26+ the channel's high importance still applies.
            if (isVibrate == "true")
                mBuilder.setPriority(Notification.PRIORITY_MAX).setSound(defaultSoundUri)

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            createOreoChannel()
            notificationManager.notify(System.currentTimeMillis().toInt(), mBuilder.build())
        }
    }

    /**
     * Registers channel CHANNEL_ID, named "Default", with high importance and vibration enabled.
     * It is called before every post, so the channel exists whichever case ran.
     */
    private fun createOreoChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java)
            if (notificationManager != null) {
                val messageSilent = NotificationChannel(CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_HIGH)
                messageSilent.enableVibration(true)
                notificationManager.createNotificationChannel(messageSilent)
            }
        }
    }

    /**
     * Downloads and decodes an image over a plain HttpURLConnection, blocking the calling thread
     * until done. It returns null for a null src and for any IOException, which includes
     * MalformedURLException as a subclass. It also returns null when the bytes do not decode to a
     * bitmap.
     */
    private fun getBitmapFromURL(src: String?): Bitmap? {
        if (src == null) return null
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // use closes the stream even if decoding throws.
            input.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * Ignores the token argument and instead fetches the instance id asynchronously. Its token is
     * stored in SharedHelper only once the task succeeds; on failure nothing is stored.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener (
                OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    SharedHelper.setFirebaseToken(instanceIdResult?.token)
                }
            )
    }
}
