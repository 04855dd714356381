/*
 * Drives the bookmarks screen, reached from the settings tab. A post and then a video are
 * bookmarked through SharedHelper.bookmarkDTO, and the screen lists them newest first. Tapping the
 * video row starts VideoDetailActivity with that item. Tapping the post row opens the viewer,
 * where un-bookmarking returns to the bookmark list with one entry left.
 */
package com.drameto.letter.nightletter.community

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.bookmark.BookmarkFragment
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.video.YoutubeListData
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BookmarkTest : BoardTest() {

    private fun open() { start(R.id.settingFragment); click(R.id.bookmarkTextView) }
    /**
     * single() requires each bookmark row to show exactly one text.
     */
    private fun rowText(i: Int) = texts(row(R.id.myBookmarkRecyclerView, i)!!).single()

    @Test
    fun bookmarksListNewestFirstAndOpenTheViewerOrTheVideo() {
        val video = YoutubeListData.Item(YoutubeListData.Id("vid1"), YoutubeListData.Snippet("a bookmarked video"))
        // The post is bookmarked before the video, so the video is listed first.
        SharedHelper.bookmarkDTO(Board("1", "bk1", "a bookmarked post"))
        SharedHelper.bookmarkDTO(video)
        open()
        assertEquals(listOf("a bookmarked video", "a bookmarked post"), listOf(rowText(0), rowText(1)))

        tap(row(R.id.myBookmarkRecyclerView, 0)!!)
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(video, detail.getSerializableExtra("video"))

        tap(row(R.id.myBookmarkRecyclerView, 1)!!)
        assertEquals("a bookmarked post", v<TextView>(R.id.contentTextView).text.toString())
        click(R.id.bookmarkImageView)
        // Confirming the removal leaves only the video's id, vid1, in the bookmark store and one
        // row in the list.
        dialog()
        assertTrue(home.current() is BookmarkFragment)
        assertEquals(listOf("vid1"), SharedHelper.bookmarkDTO.keys.toList())
        assertEquals(1, v<RecyclerView>(R.id.myBookmarkRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun noBookmarksShowTheEmptyLayout() {
        // Nothing is bookmarked here, so the empty layout is shown.
        open()
        assertEquals(View.VISIBLE, v<View>(R.id.bookmarkEmptyLayout).visibility)
    }
}
