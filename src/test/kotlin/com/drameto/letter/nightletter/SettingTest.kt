/*
 * Opens the settings tab of HomeActivity through the bottom navigation and checks each row. The
 * notification switch is checked against SharedHelper. The intent rows and the market link with
 * its web store fallback are checked by what they start. The bookmark and site rows are checked by
 * the fragment they navigate to. tap clicks a view, runs queued work and returns the next activity
 * the application recorded, or null.
 */
package com.drameto.letter.nightletter

import android.content.Intent
import android.content.pm.ResolveInfo
import android.widget.Switch
import com.drameto.letter.nightletter.board.webv.SiteFragment
import com.drameto.letter.nightletter.bookmark.BookmarkFragment
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.simplemobiletools.commons.views.CommonLicenseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingTest : AppTest() {

    private fun settings(): HomeActivity {
        val home = launchHome().get()
        home.view<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.settingFragment
        idle()
        return home
    }

    private fun HomeActivity.tap(id: Int): Intent? {
        view<android.view.View>(id).performClick(); idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun notificationSwitchStartsFromSharedHelperAndStoresTaps() {
        // Set before the screen opens, because the switch takes its initial state from
        // SharedHelper.
        SharedHelper.setNotificationEnabled(false)
        val home = settings()
        val switch = home.view<Switch>(R.id.notificationSwitch)
        assertFalse(switch.isChecked)
        // Tapping the Switch toggles it; each toggle stores the new state and shows the matching
        // toast.
        home.tap(R.id.notificationSwitch)
        assertTrue(SharedHelper.getNotificationEnabled())
        assertEquals(home.getString(R.string.notification_on), ShadowToast.getTextOfLatestToast())
        home.tap(R.id.notificationSwitch)
        assertFalse(SharedHelper.getNotificationEnabled())
        assertEquals(home.getString(R.string.notification_off), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rowsStartTheirIntents() {
        val home = settings()
        // Drops the activities started while opening the home screen, so each tap returns its own
        // intent.
        shadowOf(app).clearNextStartedActivities()
        assertEquals(CommonLicenseActivity::class.java.name, home.tap(R.id.openTextView)!!.component!!.className)
        val share = home.tap(R.id.shareBtn)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=" + app.packageName))
        assertEquals("market://details?id=" + app.packageName, home.tap(R.id.reviewBtn)!!.dataString)
        // The email row starts a chooser, with the email intent wrapped in EXTRA_INTENT.
        val email = home.tap(R.id.askEmailBtn)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals(Intent.ACTION_VIEW, home.tap(R.id.serviceTextView)!!.action)
    }

    @Test
    fun reviewOpensTheWebStoreWhenNoMarketAppAnswers() {
        val home = settings()
        // checkActivities makes starting an unresolvable intent fail. The market link therefore
        // fails, and the web store link, given a resolver here, is started instead.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + app.packageName))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(app).clearNextStartedActivities()
        assertEquals(web.dataString, home.tap(R.id.reviewBtn)!!.dataString)
    }

    @Test
    fun bookmarksAndStrategyRowsOpenTheirScreens() {
        val home = settings()
        home.tap(R.id.bookmarkTextView)
        assertTrue(home.current() is BookmarkFragment)
        // The bookmark tap navigated away, so the test returns to settings before tapping the next
        // row.
        home.navigate(R.id.settingFragment)
        assertEquals(android.view.View.VISIBLE, home.view<android.view.View>(R.id.strategyLayout).visibility)
        home.tap(R.id.strategyTextView)
        assertTrue(home.current() is SiteFragment)
    }
}
