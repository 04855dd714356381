/*
 * Checks MainViewModel's board list against posts written through the shared test base. A new view
 * model shows the list an earlier one saved until a newer post exists. loadBoardMore stops at the
 * oldest post, and posts sharing one time value each appear once.
 */
package com.drameto.letter.nightletter.community

import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.etc.repository.BoardRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Test

class MainViewModelTest : BoardTest() {
    private val MainViewModel.contents get() = allBoards.value!!.map { it.content }

    @Test
    fun savedListIsShownWhileNoPostIsNewerAndPagingStopsAtTheOldest() {
        val keys = (1..12).map { post("post $it") }
        MainViewModel().apply { getBoards(); idle(); loadBoardMore(); idle() }
        // Only the database copy changes, so the old text below means the saved list was shown,
        // and "edited" means the list was read fresh.
        db.child("board/${keys.last()}/content").setValue("edited")

        val vm = MainViewModel().apply { getBoards(); idle() }
        assertEquals((12 downTo 1).map { "post $it" }, vm.contents)
        vm.loadBoardMore(); idle()
        assertEquals(true, vm.isLastPage.value)
        assertEquals(12, vm.contents.size)

        post("post 13")
        vm.getBoards(); idle()
        assertEquals(listOf("post 13", "edited"), vm.contents.take(2))
    }

    @Test
    fun lastPageOfPostsSharingTheCursorTimeShowsEachOnce() {
        (1..3).forEach { BoardRepositoryImpl().write(Board("1500000000000", content = "tie $it")) }
        (1..9).forEach { post("post $it") }
        val vm = MainViewModel().apply { getBoards(); idle(); loadBoardMore(); idle() }
        assertEquals((9 downTo 1).map { "post $it" } + (3 downTo 1).map { "tie $it" }, vm.contents)
    }
}
