/*
 * Drives back presses through HomeActivity's navigation and checks where each screen leads, which
 * dialogs appear and what their buttons do.
 */
package com.drameto.letter.nightletter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.drameto.letter.nightletter.board.data.Board
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BackPressTest : AppTest() {
    /**
     * Setting selectedItemId goes through the same selection listener as a tap; idle lets the
     * navigation finish.
     */
    private fun HomeActivity.tab(id: Int) { view<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = id; idle() }
    private fun HomeActivity.at() = findNavController(R.id.my_nav_host_fragment).currentDestination!!.id
    /**
     * Presses back and returns the destination reached, so each call checks a single step.
     */
    private fun HomeActivity.back(): Int { onBackPressed(); idle(); return at() }
    /**
     * md_text_message is the MaterialDialog message view, so this reads the dialog's message text.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.md_text_message).text.toString()
    private fun press(button: Int) { ShadowDialog.getLatestDialog().findViewById<View>(button).performClick(); idle() }

    @Test
    fun backFromATabGoesToContestWhereTheExitDialogFinishes() {
        val home = launchHome().get()
        home.tab(R.id.videoFirstFragment)
        // Back from another tab leads to the contest tab; only there does a further back open the
        // exit dialog.
        assertEquals(R.id.contestFragment, home.back())
        home.back()
        assertEquals("앱을 종료하시겠습니까?", dialogText())
        press(R.id.md_button_positive)
        assertTrue(home.isFinishing)
    }

    @Test
    fun eachScreenRoutesBackAsHomeSays() {
        val home = launchHome().get()
        for (tab in listOf(R.id.videoSecondFragment, R.id.settingFragment)) {
            home.tab(tab)
            assertEquals(R.id.contestFragment, home.back())
        }
        home.tab(R.id.boardFragment)
        // The board tab takes two steps back: first to the video screen, then to contest.
        assertEquals(R.id.videoFragment, home.back())
        assertEquals(R.id.contestFragment, home.back())
        home.tab(R.id.settingFragment)
        // Bookmark opened from the settings tab goes back straight to contest, while the site
        // screen goes back to settings.
        home.navigate(R.id.bookmarkFragment)
        assertEquals(R.id.contestFragment, home.back())
        home.tab(R.id.settingFragment)
        home.navigate(R.id.siteFragment)
        assertEquals(R.id.settingFragment, home.back())
        home.tab(R.id.boardFragment)
        // The viewer is opened with a Board and the type bookmark; from it, back leads to the
        // board list.
        home.navigate(R.id.boardViewerFragment, Bundle().apply {
            putSerializable("board", Board(boardKey = "b1")); putString("type", "bookmark") })
        assertEquals(R.id.boardFragment, home.back())
    }

    @Test
    fun exitDialogShareSendsTheStoreLink() {
        val home = launchHome().get()
        home.back()
        // The negative exit button shares instead of finishing, starting a plain-text send intent.
        press(R.id.md_button_negative)
        val share = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!
            .endsWith("https://play.google.com/store/apps/details?id=" + home.packageName))
    }

    @Test
    fun loginCreateAccountAndWritingAskBeforeLeaving() {
        val home = launchHome().get()
        home.tab(R.id.boardFragment)
        // On login and create account, back stays on the screen and asks with the same message;
        // positive keeps the screen, and negative leaves to the board list.
        for (screen in listOf(R.id.loginFragment, R.id.createAccountFragment)) {
            home.navigate(screen)
            assertEquals(screen, home.back())
            assertEquals(home.getString(R.string.title_create_account_content), dialogText())
            press(R.id.md_button_positive)
            assertEquals(screen, home.back())
            press(R.id.md_button_negative)
            assertEquals(R.id.boardFragment, home.at())
        }
        // Writing asks with its own message, and its negative button also leaves.
        home.navigate(R.id.writingFragment)
        assertEquals(R.id.writingFragment, home.back())
        assertEquals("Your post will be deleted. Would you like to leave?", dialogText())
        press(R.id.md_button_negative)
        assertEquals(R.id.boardFragment, home.at())
    }
}
