/*
 * Drives the video search screen. searchScreen selects the board tab and presses back, after which
 * the search bar, the keyword chips and the empty layout are on screen. Results live in the
 * VideoViewModel under the key "search". As in the list tests, shown(n) waits for one adapter row
 * more than n results.
 */
package com.drameto.letter.nightletter

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.drameto.letter.nightletter.video.VideoViewModel
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoSearchTest : AppTest() {
    private fun searchScreen(): HomeActivity = launchHome().get().apply {
        view<BottomNavigationView>(R.id.bottom_nav_view).selectedItemId = R.id.boardFragment; idle()
        onBackPressed(); idle()
    }
    private fun HomeActivity.rv() = view<RecyclerView>(R.id.videoRecyclerView)
    private fun HomeActivity.shown(n: Int) = waitFor("$n results") { rv().adapter!!.itemCount == n + 1 }
    private fun HomeActivity.ids() = ViewModelProviders.of(this).get("search", VideoViewModel::class.java)
        .youtubeList.value!!.map { it.id.videoId }.toSet()

    @Test
    fun keywordChipSearchesAndResultsReplaceTheEmptyLayout() {
        val home = searchScreen()
        val chips = home.view<FlexboxLayout>(R.id.flexBoxLayout)
        // The chips show BuildConfig.KEYWORD_ARRAY in order.
        assertEquals(BuildConfig.KEYWORD_ARRAY.toList(), texts(chips))
        assertEquals(View.VISIBLE, home.view<View>(R.id.emptyLayout).visibility)
        // Tapping the second chip both runs the search and fills the search bar with that chip's
        // text, as checked below.
        chips.getChildAt(1).performClick()
        home.shown(3)
        assertEquals(setOf("jgContest12", "jgLesson004", "jgLesson005"), home.ids())
        assertEquals("장기 묘수", home.view<EditText>(R.id.searchBar).text.toString())
        // Once there are results, the empty layout is hidden and the list is shown.
        assertEquals(View.GONE, home.view<View>(R.id.emptyLayout).visibility)
        assertEquals(View.VISIBLE, home.rv().visibility)
        assertTrue(texts(home.rv()).any { it.startsWith("장기 묘수 ") })
    }

    @Test
    fun keyboardSearchLoadsMoreOnScrollAndTheIconSearchesAnew() {
        val home = searchScreen()
        val bar = home.view<EditText>(R.id.searchBar)
        bar.setText("장기")
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        home.shown(13) // 15 a page, the two channel results dropped
        // Position 13 is the last adapter row (13 results plus one extra row makes 14 items), so
        // scrolling there loads the next page. That takes the list from 13 to 23 results.
        home.rv().scrollToPosition(13); idle()
        home.shown(23)
        bar.setText("장기 외통")
        // The search icon starts a new search on the bar's text, so the list drops to 2 instead of
        // adding to 23.
        home.view<View>(R.id.searchImageView).performClick()
        home.shown(2)
        assertEquals(setOf("jgContest11", "jgLesson003"), home.ids())
    }
}
