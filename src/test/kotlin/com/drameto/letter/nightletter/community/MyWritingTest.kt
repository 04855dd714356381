/*
 * Drives the settings screen's my-writing list through the UI helpers of the shared test base. The
 * list shows only the signed-in user's posts, newest first, and a row opens the post viewer. The
 * floating button opens the writing screen, or the login screen when there is no user id. Deleting
 * the last own post shows the empty layout.
 */
package com.drameto.letter.nightletter.community

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.setting.SettingFragment
import com.drameto.letter.nightletter.user.LoginFragment
import com.drameto.letter.nightletter.writing.MyWritingAdapter
import com.drameto.letter.nightletter.writing.MyWritingFragment
import com.drameto.letter.nightletter.writing.WritingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MyWritingTest : BoardTest() {

    @Test
    fun myPostsListsOnlyMineTapOpensTheViewerAndFabOpensWritingOrLogin() {
        login("m1"); post("my first post")
        login("m2"); post("someone else's post")
        login("m1"); post("my second post")
        start(R.id.settingFragment)
        click(R.id.myWritingTextView)
        val mine = (v<RecyclerView>(R.id.myWritingRecyclerView).adapter as MyWritingAdapter).myWritings
        assertEquals(listOf("my second post", "my first post"), mine.map { it.content })

        tap(row(R.id.myWritingRecyclerView, 0)!!)
        assertEquals("my second post", v<TextView>(R.id.contentTextView).text.toString())
        click(R.id.cancelTextView2)
        click(R.id.myWriteBoardFab)
        assertTrue(home.current() is WritingFragment)
        click(R.id.cancelTextView)
        // An empty user id alone is enough for the floating button to route to the login screen.
        SharedHelper.userId = ""
        click(R.id.myWriteBoardFab)
        assertTrue(home.current() is LoginFragment)
        // The first back press brings up a dialog, which is answered with ok = false; the settings
        // screen is current only after the second press.
        home.onBackPressed(); dialog(ok = false)
        home.onBackPressed(); idle()
        assertTrue(home.current() is SettingFragment)
    }

    @Test
    fun removingTheLastOwnPostLeavesTheEmptyLayout() {
        login("m1"); post("my only post")
        start(R.id.settingFragment)
        click(R.id.myWritingTextView)
        assertEquals(View.GONE, v<View>(R.id.emptyLayout).visibility)
        tap(row(R.id.myWritingRecyclerView, 0)!!)
        click(R.id.removeImageView)
        dialog()
        assertTrue(home.current() is MyWritingFragment)
        assertEquals(View.VISIBLE, v<View>(R.id.emptyLayout).visibility)
        // row() gives null when the list has no row at that position.
        assertEquals(null, row(R.id.myWritingRecyclerView, 0))
    }
}
