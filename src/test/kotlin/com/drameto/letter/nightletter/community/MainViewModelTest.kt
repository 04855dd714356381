package com.drameto.letter.nightletter.community

import com.drameto.letter.nightletter.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class MainViewModelTest : BoardTest() {
    private val MainViewModel.contents get() = allBoards.value!!.map { it.content }

    @Test
    fun savedListIsShownWhileNoPostIsNewerAndPagingStopsAtTheOldest() {
        val keys = (1..12).map { post("post $it") }
        MainViewModel().apply { getBoards(); idle(); loadBoardMore(); idle() }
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
}
