/*
 * Drives the home screen's video tabs. Each tab keeps its list in a VideoViewModel stored on the
 * activity under its own key ("contest", "videoFirst", "videoSecond"). The helpers therefore read
 * items straight from the view model, while rv reads the RecyclerView of the current fragment.
 * shown(n) waits for the adapter to hold one row more than n videos. Paging is driven by scrolling
 * to the last adapter position, and requests() counts io-scheduler subscriptions to show when
 * nothing new is fetched.
 */
package com.drameto.letter.nightletter

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drameto.letter.nightletter.video.VideoViewModel
import com.drameto.letter.nightletter.video.YoutubeListData
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class VideoListTest : AppTest() {
    private fun HomeActivity.rv(): RecyclerView = current()!!.requireView().findViewById(R.id.videoRecyclerView)
    /**
     * For example, shown(14) waits for an itemCount of 15.
     */
    private fun HomeActivity.shown(n: Int) = waitFor("$n videos") { rv().adapter!!.itemCount == n + 1 }
    private fun HomeActivity.items(key: String) =
        ViewModelProviders.of(this).get(key, VideoViewModel::class.java).youtubeList.value!!
    private fun HomeActivity.ids(key: String) = items(key).map { it.id.videoId }
    private fun HomeActivity.tab(id: Int) { view<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = id; idle() }
    /**
     * Scrolls to the last adapter position, which is what makes the contest list load its next
     * page.
     */
    private fun HomeActivity.toEnd() = rv().run { scrollToPosition(adapter!!.itemCount - 1); idle() }
    private fun title(row: View) = row.findViewById<TextView>(R.id.titleTxt).text.toString()
    /** Counts requests: each one subscribes on the io scheduler. */
    private fun requests(): () -> Int {
        var n = 0
        // The handler returns the scheduler it is given, so it only counts. The returned lambda
        // reads the count as it stands when called.
        RxJavaPlugins.setIoSchedulerHandler { n++; it }
        return { n }
    }

    @Test
    fun contestTabListsChannelVideosAndTapOpensDetail() {
        val home = launchHome().get()
        home.shown(14) // 15 results a page, the channel result without a video id dropped
        // All 14 ids are contest videos.
        assertEquals(14, home.ids("contest").count { it.startsWith("jgContest") })
        val row = home.rv().getChildAt(0)
        row.findViewById<View>(R.id.videoLayout).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        assertEquals(title(row), (started.getSerializableExtra("video") as YoutubeListData.Item).snippet.title)
    }

    @Test
    fun contestPagesToItsEndAndKeepsItsListAcrossTabs() {
        val home = launchHome().get()
        home.shown(14)
        home.toEnd()
        // The second page brings the list to 16. With 16 items and the 16 distinct ids checked
        // next, no video is repeated.
        home.shown(16)
        assertEquals((1..16).map { "jgContest%02d".format(it) }.toSet(), home.ids("contest").toSet())
        val held = home.ids("contest")
        home.tab(R.id.videoFirstFragment)
        home.shown(7)
        // The counter is installed only after the first tab has loaded, so it counts only what
        // returning to the contest tab and scrolling to its end cause.
        val count = requests()
        home.tab(R.id.contestFragment)
        home.shown(16)
        home.toEnd()
        // Zero requests means the contest list was reused from its view model, not fetched again,
        // even when scrolled to its end.
        assertEquals(0, count())
        assertEquals(held, home.ids("contest"))
    }

    @Test
    fun firstTabSearchesByQueryAndSecondByUser() {
        val home = launchHome().get()
        home.tab(R.id.videoFirstFragment)
        home.shown(7)
        assertEquals(setOf("jgContest12", "jgContest13", "jgLesson001", "jgLesson002", "jgLesson003",
            "jgLesson006", "jgLesson007"), home.ids("videoFirst").toSet())
        home.tab(R.id.videoSecondFragment)
        home.shown(7)
        // The second tab holds jgLesson001 to jgLesson007.
        assertEquals((1..7).map { "jgLesson%03d".format(it) }.toSet(), home.ids("videoSecond").toSet())
    }

    @Test
    fun pullToRefreshReshuffles() {
        val home = launchHome().get()
        home.shown(14)
        val before = home.ids("contest")
        val swipe = home.current()!!.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection to call the app's refresh handler directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
        val after = home.ids("contest")
        assertNotEquals(before, after)
        // Same videos in a different order.
        assertEquals(before.toSet(), after.toSet())
        // The app turns the refreshing indicator off once the refresh is done.
        assertEquals(false, swipe.isRefreshing)
        // The first visible row matches the first reshuffled item, so the adapter was given the
        // new order.
        assertEquals(home.items("contest")[0].snippet.title, title(home.rv().getChildAt(0)))
    }
}
