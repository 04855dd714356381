/*
 * Drives the video detail and player screens. youtubeApp registers a package named
 * com.google.android.youtube with the shadow package manager, and it is called only in the tests
 * that play or open from the list. detail launches VideoDetailActivity with a serialized item
 * titled "t " plus its id. plays waits for the player view to show "▶ " plus the id. The bookmark
 * state is read as the resource id the icon's drawable was created from, and toggle clicks the
 * icon and idles.
 */
package com.drameto.letter.nightletter

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.video.YoutubeListData
import com.drameto.letter.nightletter.video.youtube.VideoActivity
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class VideoDetailTest : AppTest() {
    private fun youtubeApp() =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.youtube" })
    /**
     * The title "t $id" is what the bookmark test later reads back from the stored bookmark.
     */
    private fun detail(id: String) = launch(VideoDetailActivity::class.java, Intent(app, VideoDetailActivity::class.java)
        .putExtra("video", YoutubeListData.Item(YoutubeListData.Id(id), YoutubeListData.Snippet("t $id"))))
    private fun Activity.plays(id: String, player: Int) = waitFor("player") { texts(view(player)) == listOf("▶ $id") }
    /**
     * createdFromResId lets the checks compare against R.drawable ids rather than drawable
     * contents.
     */
    private fun Activity.icon() = shadowOf(view<ImageView>(R.id.bookmarkImageView).drawable).createdFromResId
    private fun Activity.toggle() { view<View>(R.id.bookmarkImageView).performClick(); idle() }

    @Test
    fun tappedVideoShowsTitlePlaysItsIdAndSharesTheWatchLink() {
        youtubeApp()
        val home = launchHome().get()
        val list = home.view<RecyclerView>(R.id.videoRecyclerView)
        waitFor("videos") { list.childCount > 0 }
        // The intent this click starts is launched as-is at the next steps, so the detail screen
        // receives exactly the item the list built.
        list.getChildAt(0).findViewById<View>(R.id.videoLayout).performClick()
        val intent = shadowOf(home).nextStartedActivity
        val item = intent.getSerializableExtra("video") as YoutubeListData.Item
        val d = launch(VideoDetailActivity::class.java, intent)
        assertEquals(item.snippet.title, d.view<TextView>(R.id.videoTitle).text.toString())
        d.plays(item.id.videoId, R.id.videoPlayerView)
        d.view<View>(R.id.shareImageView).performClick()
        // The share click starts a chooser, and the actual share intent is wrapped in its
        // EXTRA_INTENT.
        val share = shadowOf(d).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals("https://www.youtube.com/watch?v=${item.id.videoId}", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun commentThreadsShowAsTextAndAFailedRequestToasts() {
        val d = detail("jgContest01")
        waitFor("comments") { d.view<RecyclerView>(R.id.commentRecyclerView).childCount == 2 }
        assertEquals(listOf("마지막 외통 수순이 멋지네요", "\"차\"를 버리는 수가 정답 & 승부수"),
            texts(d.view(R.id.commentRecyclerView)))
        // A second detail screen is opened on an unknown id, and only a toast containing "404" is
        // expected from it.
        detail("noSuchVideo")
        waitFor("toast") { ShadowToast.getTextOfLatestToast()?.contains("404") == true }
    }

    @Test
    fun bookmarkTogglesAndIsKept() {
        val d = detail("jgLesson002")
        assertEquals(R.drawable.icon_bookmark, d.icon())
        d.toggle()
        assertEquals(R.drawable.icon_bookmarked, d.icon())
        assertEquals("t jgLesson002", SharedHelper.bookmarkDTO["jgLesson002"]!!.video!!.snippet.title)
        // A fresh activity for the same id must already show the bookmarked icon, so the state
        // comes from SharedHelper rather than from the first screen.
        val again = detail("jgLesson002")
        assertEquals(R.drawable.icon_bookmarked, again.icon())
        again.toggle()
        assertEquals(R.drawable.icon_bookmark, again.icon())
        // Toggling off removes the entry rather than leaving a null video in it.
        assertNull(SharedHelper.bookmarkDTO["jgLesson002"])
    }

    @Test
    fun videoActivityPlaysTheGivenId() {
        youtubeApp()
        launch(VideoActivity::class.java, Intent(app, VideoActivity::class.java).putExtra("videoId", "jgLesson004"))
            .plays("jgLesson004", R.id.youtubePlayerView)
    }

    @Test
    fun playerInitialisationFailureShowsItsToast() {
        // No YouTube package is installed here, unlike in the playing tests. Both extras are put
        // on the intent so either activity finds the id it reads.
        for (a in listOf(VideoActivity::class.java, VideoDetailActivity::class.java)) {
            // The reset makes showedToast see only this iteration's toast, not the one left by the
            // previous activity.
            ShadowToast.reset()
            launch(a, Intent(app, a).putExtra("videoId", "jgLesson004")
                .putExtra("video", YoutubeListData.Item(YoutubeListData.Id("jgLesson004"))))
            idle()
            assertTrue(ShadowToast.showedToast(app.getString(R.string.fail_load_home_api)))
        }
    }
}
