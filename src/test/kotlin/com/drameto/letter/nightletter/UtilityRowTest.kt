/*
 * Opens the home screen, waits until the first row of the video list holds the utility component,
 * then clicks each tool tile in that row in turn. For each click it checks which screen was
 * started and that exactly one analytics event with the expected label was added. It does this by
 * counting the Answers events before the click and comparing the tail after it. The camera and
 * video tiles both start the camera splash screen, so they are told apart by a string extra.
 */
package com.drameto.letter.nightletter

import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.answers.Answers
import com.simplemobiletools.calculator.activities.CalculatorSplashActivity
import com.simplemobiletools.calendar.pro.activities.CalendarSplashActivity
import com.simplemobiletools.clock.activities.ClockSplashActivity
import com.simplemobiletools.flashlight.activities.FlashlightSplashActivity
import com.simplemobiletools.notes.pro.activities.NoteSplashActivity
import me.hh.gallery.GallerySplashActivity
import me.peltaren.camera.CameraSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UtilityRowTest : AppTest() {

    @Test
    fun eachRowOfTheFirstVideoStartsItsToolAndLogsItsEvent() {
        val home = launchHome().get()
        // Declared as a nullable var because the waitFor lambda assigns it; the row!! below relies
        // on waitFor returning only once the lambda has seen a non-null row.
        var row: SuperUtilComponent? = null
        waitFor("contest list") {
            row = home.view<RecyclerView>(R.id.videoRecyclerView).findViewHolderForAdapterPosition(0)
                ?.itemView?.findViewById(R.id.utilComponent)
            row != null
        }
        listOf(
            Triple(R.id.calendar_layout, CalendarSplashActivity::class.java, "click calendar"),
            Triple(R.id.camera_layout, CameraSplashActivity::class.java, "click camera"),
            Triple(R.id.video_layout, CameraSplashActivity::class.java, "click video"),
            Triple(R.id.clock_layout, ClockSplashActivity::class.java, "click clock"),
            Triple(R.id.flashlight_layout, FlashlightSplashActivity::class.java, "click flash"),
            Triple(R.id.calculator_layout, CalculatorSplashActivity::class.java, "click calculator"),
            Triple(R.id.notes_layout, NoteSplashActivity::class.java, "click memo"),
            Triple(R.id.gallery_layout, GallerySplashActivity::class.java, "click gallery")
        ).forEach { (id, screen, event) ->
            val logged = Answers.getInstance().loggedEvents.size
            // idle() comes right after the click so that the started-activity and event checks
            // below see what the click did.
            row!!.findViewById<android.view.View>(id).performClick(); idle()
            val started = shadowOf(home).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // drop(logged) keeps only the events added by this click. For example, with 3 events
            // logged before, drop(3) must leave exactly the one expected label.
            assertEquals(listOf(event), Answers.getInstance().loggedEvents.drop(logged))
            if (screen == CameraSplashActivity::class.java)
                // The extra key is the label without "click ", so "click video" reads extra
                // "video" and "click camera" reads extra "camera". Both must hold "action".
                assertEquals("action", started.getStringExtra(event.removePrefix("click ")))
        }
    }
}
