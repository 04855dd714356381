/*
 * BoardTest drives the board screens the way a user does. login writes the user fields into
 * SharedHelper, post writes a Board through BoardRepositoryImpl, and start launches home on a tab.
 * row lays the list out by hand and scrolls it, and boards keeps scrolling to the end so that
 * later pages load. start must be called before home, v or row. BoardListTest uses these helpers
 * to check newest-first paging, that restarts neither repeat nor lose posts, reporting, and that
 * the write button sends a logged-out user to login.
 */
package com.drameto.letter.nightletter.community

import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.R.id.md_button_negative
import com.afollestad.materialdialogs.R.id.md_button_positive
import com.drameto.letter.nightletter.AppTest
import com.drameto.letter.nightletter.HomeActivity
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.BoardAdapter
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.etc.repository.BoardRepositoryImpl
import com.drameto.letter.nightletter.user.LoginFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The board screens driven as a user does; posts are stored the way the app stores them. */
abstract class BoardTest : AppTest() {
    lateinit var ctl: ActivityController<HomeActivity>
    val home: HomeActivity get() = ctl.get()
    /**
     * Counter for post keys, starting again from 0 in each test instance.
     */
    private var n = 0L

    fun login(id: String, token: String = "tok-$id") {
        SharedHelper.userId = id; SharedHelper.username = "$id-name"; SharedHelper.firebaseToken = token
    }

    /**
     * ++n is added before use, so the first post's key is 1600000001000, the second's is
     * 1600000002000, and so on: later posts get larger keys. The string write returns is used by
     * the tests as the post's key in database paths.
     */
    fun post(content: String, image: String = ""): String = BoardRepositoryImpl().write(
        Board("${1_600_000_000_000 + ++n * 1000}", content = content, username = SharedHelper.username, postImageUrl = image)
    ).also { idle() }

    fun start(tab: Int = R.id.boardFragment) {
        ctl = launchHome()
        home.view<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = tab
        idle()
    }

    /**
     * Looks up ids in the current fragment's view, so the same id resolves in whichever screen is
     * showing after a navigation.
     */
    fun <T : View> v(id: Int): T = home.current()!!.requireView().findViewById(id)
    fun tap(view: View) { view.performClick(); idle() }
    fun click(id: Int) = tap(v(id))
    fun type(id: Int, s: String) = v<EditText>(id).setText(s)
    /**
     * Taps the positive or negative button of the latest material dialog.
     */
    fun dialog(ok: Boolean = true) =
        tap(ShadowDialog.getLatestDialog().findViewById(if (ok) md_button_positive else md_button_negative))
    /**
     * toString turns a missing toast into "null" instead of throwing.
     */
    fun toast() = ShadowToast.getTextOfLatestToast().toString()

    /** Lays the list out on a 480x300 screen scrolled to row i, which it returns. */
    fun row(list: Int, i: Int): View? {
        val rv = v<RecyclerView>(list)
        // The list is measured and laid out by hand at 480x300. Laying it out again after
        // scrollToPosition binds the row at i, so its view holder can be found.
        val lay = { rv.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(300, EXACTLY)); rv.layout(0, 0, 480, 300) }
        lay(); rv.scrollToPosition(i); lay()
        return rv.findViewHolderForAdapterPosition(i)?.itemView
    }

    /**
     * Reads the contents held by the adapter, not just the rows on screen.
     */
    fun shown() = (v<RecyclerView>(R.id.boardRecyclerView).adapter as BoardAdapter).boards.map { it.content }

    /** The board list once scrolled to its end until no more posts come. */
    fun boards(): List<String> {
        // Each round scrolls to the last loaded post. With 10 posts on the first page (see the
        // first check below), 25 posts need two more loads, well within five rounds.
        repeat(5) { row(R.id.boardRecyclerView, shown().size - 1); idle() }
        return shown()
    }
}

class BoardListTest : BoardTest() {

    @Test
    fun boardTabShowsEachPostOnceNewestFirstOnEveryRunReportsAndFabOpensLogin() {
        (1..25).forEach { post("post $it") }
        start()
        // The first page holds the 10 newest posts, 25 down to 16.
        assertEquals((25 downTo 16).map { "post $it" }, shown())
        assertEquals((25 downTo 1).map { "post $it" }, boards())

        // The key of post 28, the newest, is kept for the report path checked below.
        val newest = (26..28).map { post("post $it") }.last()
        // The first activity is torn down fully, so the next start builds the screen from scratch.
        ctl.pause().stop().destroy()
        start() // a run that starts from the saved list
        assertEquals((28 downTo 1).map { "post $it" }, boards())

        // Row 0 is the newest post. Its report icon only opens a dialog, so the count stays 0
        // until the dialog is confirmed.
        tap(row(R.id.boardRecyclerView, 0)!!.findViewById(R.id.reportImageView))
        assertEquals(0L, raw("board/$newest/reportCount"))
        dialog()
        assertEquals(1L, raw("board/$newest/reportCount"))

        // Nobody is logged in here, so the write button opens the login screen.
        click(R.id.writeBoardFab)
        assertTrue(home.current() is LoginFragment)
    }

    @Test
    fun aBusyBoardRestartedTwiceShowsEveryPostOnce() {
        (1..23).forEach { post("post $it") }
        start()
        boards()
        (24..35).forEach { post("post $it") }
        ctl.pause().stop().destroy()
        start()
        ctl.pause().stop().destroy()
        start()
        assertEquals((35 downTo 1).map { "post $it" }, boards())
    }

    @Test
    fun aSmallBoardRefreshedOnTheWayBackKeepsItsOldestPost() {
        listOf("first hello", "second", "third").forEach { post(it) }
        start()
        // Opens the newest post, then writes a fourth post while the viewer is open. Going back
        // must show it without losing "first hello", the oldest post.
        tap(row(R.id.boardRecyclerView, 0)!!.findViewById(R.id.overalLayout))
        post("fourth")
        home.onBackPressed(); idle()
        assertEquals(listOf("fourth", "third", "second", "first hello"), boards())
    }
}
