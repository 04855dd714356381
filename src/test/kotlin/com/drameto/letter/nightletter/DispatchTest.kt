/*
 * Drives DispatchActivity with VIEW intents carrying a deep link and checks which activity it
 * starts next. StackStartShadow makes starts issued through startActivitiesAsUser land in
 * Robolectric's started-activity record, so nextStartedActivity can return them.
 */
package com.drameto.letter.nightletter

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.net.Uri
import com.drameto.letter.nightletter.etc.util.DispatchActivity
import com.drameto.letter.nightletter.video.youtube.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation

/** Robolectric records no TaskStackBuilder starts (startActivitiesAsUser): hand them to its record. */
@Implements(Instrumentation::class)
class StackStartShadow : ShadowInstrumentation() {
    @Implementation
    protected fun execStartActivitiesAsUser(who: Context, thread: IBinder, token: IBinder?, target: Activity?,
                                            intents: Array<Intent>, options: Bundle?, userId: Int): Int {
        // Forwards the intents to the recorded multi-activity start and reports 0 as the start
        // result.
        execStartActivities(who, thread, token, target, intents, options)
        return 0
    }
}

@Config(shadows = [StackStartShadow::class])
class DispatchTest : AppTest() {

    private fun dispatch(link: String): Intent {
        // setClass pins the component, so the link does not have to resolve through an intent
        // filter.
        val a = launch(DispatchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, DispatchActivity::class.java))
        // The first activity started after launch; if nothing was started this is null and the
        // assertions that follow fail.
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun videoLinkOpensThePlayerWithItsId() {
        val started = dispatch("video://community?videoId=jgContest03")
        assertEquals(VideoActivity::class.java.name, started.component!!.className)
        assertEquals("jgContest03", started.getStringExtra("videoId"))
    }

    @Test
    fun linkWithoutVideoIdOpensHome() {
        // Without a videoId query parameter the dispatcher falls back to HomeActivity.
        assertEquals(HomeActivity::class.java.name, dispatch("video://community").component!!.className)
    }
}
