/*
 * Launches the home screen and checks the state it starts in, then steps the test clock through
 * the splash texts until the splash layout is hidden.
 */
package com.drameto.letter.nightletter

import android.view.View
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.videocollection.contest.ContestFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.hanks.htextview.scale.ScaleTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit

class AppStartTest : AppTest() {

    @Test
    fun launcherStartsHomeWithSplashTabsAndContest() {
        // A nonzero count, so that its reset to 0 on launch is visible.
        SharedHelper.setNotificationCount(4)
        val home = launchHome().get()
        val nav = home.view<BottomNavigationView>(R.id.bottom_nav_view)
        // Five tabs, with the contest tab selected and its fragment current; launch also
        // subscribes to the messaging topic janggi.
        assertEquals(5, nav.menu.size())
        assertEquals(R.id.contestFragment, nav.selectedItemId)
        assertTrue(home.current() is ContestFragment)
        assertEquals(0, SharedHelper.getNotificationCount())
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("janggi"))

        val splash = home.view<ScaleTextView>(R.id.scaleTextView)
        // Each second on the clock moves the splash to its next text; idle runs the work that has
        // become due.
        clock.advanceTimeBy(1, TimeUnit.SECONDS); idle()
        assertEquals(home.getString(R.string.splash_second_text), splash.text.toString())
        clock.advanceTimeBy(1, TimeUnit.SECONDS); idle()
        assertEquals(home.getString(R.string.splash_third_text), splash.text.toString())
        clock.advanceTimeBy(1, TimeUnit.SECONDS); idle()
        // the interstitial stand-in never fills: the failure hides the splash
        assertEquals(View.GONE, home.view<View>(R.id.splashLayout).visibility)
    }
}
