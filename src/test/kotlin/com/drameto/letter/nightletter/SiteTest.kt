/*
 * Opens the strategy site from settings and checks that the back key walks the WebView's history
 * before leaving the site fragment. The back helper finds the OnKeyListener the fragment set on
 * the WebView inside View's internal listener info. It then calls that listener directly with a
 * down event and an up event.
 */
package com.drameto.letter.nightletter

import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import com.drameto.letter.nightletter.board.webv.SiteFragment
import com.drameto.letter.nightletter.setting.SettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

class SiteTest : AppTest() {

    /** Back on the shown page: a device WebView hands keys to its OnKeyListener, Robolectric's drops them. */
    private fun WebView.back() {
        val info = ReflectionHelpers.callInstanceMethod<Any>(this, "getListenerInfo")
        val keys = ReflectionHelpers.getField<View.OnKeyListener>(info, "mOnKeyListener")
        // Both halves of the key press are sent, as a device would send them.
        for (a in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) keys.onKey(this, KeyEvent.KEYCODE_BACK, KeyEvent(a, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun strategyRowLoadsTheSiteAndBackWalksHistoryThenLeaves() {
        val home = launchHome().get()
        home.navigate(R.id.settingFragment)
        home.view<View>(R.id.strategyTextView).performClick(); idle()
        val web = home.view<WebView>(R.id.myWebView)
        val site = home.getString(R.string.site_query)
        assertEquals(site, shadowOf(web).lastLoadedUrl)
        shadowOf(web).pushEntryToHistory(site) // the pages shown: the site, then a tapped link
        shadowOf(web).pushEntryToHistory("https://example.org/next")
        // With two pages in history, back returns to the site page and the fragment stays.
        web.back()
        assertTrue(home.current() is SiteFragment)
        assertEquals(site, web.url)
        // On the first page there is no history left, so back leaves the site and settings is
        // shown again.
        web.back()
        assertTrue(home.current() is SettingFragment)
    }
}
