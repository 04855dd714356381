/*
 * Exercises the bookmark and like maps that MainViewModel writes through SharedHelper. It checks
 * key order, replacement, removal, and the isBookmarkedBoard and isLikeBoard flags. It also checks
 * that the first-screen image URL and the play count do not overwrite each other.
 */
package com.drameto.letter.nightletter.community

import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.bookmark.BookmarkDTO
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.video.YoutubeListData
import org.junit.Assert.assertEquals
import org.junit.Test

class SharedHelperTest : BoardTest() {

    @Test
    fun bookmarkAndLikeMapsKeepOneEntryPerKeyAndSetTheFlags() {
        val vm = MainViewModel()
        val a = Board("1", "ka", "first")
        val b = Board("2", "kb", "second")
        val video = YoutubeListData.Item(YoutubeListData.Id("v1"))
        vm.bookmarkBoard(a)
        SharedHelper.bookmarkDTO(video)
        vm.bookmarkBoard(b)
        // The key ka comes again, so its value is replaced but the key keeps its first place, and
        // the order stays ka, v1, kb.
        vm.bookmarkBoard(a.copy(content = "first, edited"))
        assertEquals(listOf("ka", "v1", "kb"), SharedHelper.bookmarkDTO.keys.toList())
        assertEquals("first, edited", vm.bookmark.value!![0].board!!.content)
        assertEquals(true, vm.isBookmarkedBoard.value)
        SharedHelper.removeBookmark(b)
        assertEquals(listOf("v1", "first, edited"), listOf(SharedHelper.bookmarkDTO["v1"]!!.video!!.id.videoId, vm.bookmark.value!![0].board!!.content))

        SharedHelper.removeBookmarkDTO(BookmarkDTO("video", video = video))
        // b was already removed above, so removing it again changes no key, but it still sets the
        // bookmark flag to false.
        vm.removeBookmarkBoard(b)
        assertEquals(listOf("ka"), SharedHelper.bookmarkDTO.keys.toList())
        assertEquals(false, vm.isBookmarkedBoard.value)

        vm.likeBoard(b)
        // After liking b, the like flag is true, and the bookmark flag, false since the removal
        // above, stays false.
        assertEquals(listOf(true, false), listOf(vm.isLikeBoard.value, vm.isBookmarkedBoard.value))
        vm.removeLikeBoard(b)
        assertEquals(false, vm.isLikeBoard.value)
        assertEquals(emptyList<String>(), SharedHelper.likeBoard.keys.toList())
    }

    @Test
    fun firstScreenImageAndPlayCountKeepTheirOwnValues() {
        SharedHelper.setFirstScree("file:///lock.png")
        assertEquals(5, SharedHelper.addCanPlayCount(5))
        assertEquals("file:///lock.png", SharedHelper.getFirstScreeImageUrl())
    }
}
