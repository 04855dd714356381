/*
 * Checks ScreenService reacting to screen-off broadcasts, and FirstScreenActivity's more button,
 * back key and edge swipe. firstScreen stores an image URL served by the local test server,
 * launches the activity and waits until its image view holds a drawable. Every action is followed
 * by idle so that queued main-looper work runs before the checks.
 */
package com.drameto.letter.nightletter

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.firstscreen.FirstScreenActivity
import com.drameto.letter.nightletter.firstscreen.ScreenService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class FirstScreenTest : AppTest() {

    private fun screenOff(): Intent? {
        // idle lets the receiver that ScreenService registered handle the broadcast before the
        // next started activity is read.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)); idle()
        return shadowOf(app).nextStartedActivity
    }

    private fun firstScreen(): FirstScreenActivity {
        // The image lives on the same local server as the YouTube API, so the API segment of the
        // base URL is swapped for an image path.
        SharedHelper.setFirstScree(Servers.youtube.baseUrl().replace("youtube/v3/", "img/x.png"))
        val a = launch(FirstScreenActivity::class.java)
        waitFor("image") { a.view<ImageView>(R.id.firstScreeImageView).drawable != null }
        return a
    }

    @Test
    fun screenOffOpensTheFirstScreenOnlyWhileTheFlagIsOn() {
        // startCommand runs the service so that it listens for screen-off; with the flag still off
        // in the freshly cleared preferences, nothing is started.
        Robolectric.buildService(ScreenService::class.java).create().startCommand(0, 1)
        assertNull(screenOff())
        SharedHelper.firstScreeEnabled = true
        assertEquals(FirstScreenActivity::class.java.name, screenOff()!!.component!!.className)
    }

    @Test
    fun moreOpensHomeAndBackDoesNothing() {
        val a = firstScreen()
        // Back is swallowed: the activity is still not finishing afterwards.
        a.onBackPressed(); idle()
        assertFalse(a.isFinishing)
        a.view<ImageView>(R.id.moreImageView).performClick(); idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun swipeFromTheLeftEdgeFinishesButAShortOneDoesNot() {
        val a = firstScreen()
        val root = a.window.decorView
        val w = root.width.toFloat()
        fun drag(to: Float) {
            val t = SystemClock.uptimeMillis()
            // Each drag starts at x = 2, at the left edge, moves through half the target and then
            // to the target, and lifts there; all events share one timestamp.
            listOf(MotionEvent.ACTION_DOWN to 2f, MotionEvent.ACTION_MOVE to to / 2, MotionEvent.ACTION_MOVE to to,
                MotionEvent.ACTION_UP to to).forEach { (act, x) ->
                root.dispatchTouchEvent(MotionEvent.obtain(t, t, act, x, 100f, 0))
            }
            idle()
        }
        // A quarter of the width does not finish the activity but half does, so the threshold lies
        // somewhere between 25% and 50% of the width.
        drag(w / 4)
        assertFalse(a.isFinishing)
        drag(w / 2)
        assertTrue(a.isFinishing)
    }
}
