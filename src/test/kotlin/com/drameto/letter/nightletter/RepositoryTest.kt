/*
 * Checks the three Firebase repositories against the local database, which AppTest empties before
 * each test. Callbacks are collected in order and checked after idle, while raw reads a path back
 * so the stored tree can be compared. BoardRepositoryImpl keeps the key set by boardKey and
 * applies it to every call that takes no key of its own.
 */
package com.drameto.letter.nightletter

import com.drameto.letter.nightletter.board.data.BoardDetail.ReplyInfo
import com.drameto.letter.nightletter.etc.repository.BoardRepositoryImpl
import com.drameto.letter.nightletter.etc.repository.UserRepositoryImpl
import com.drameto.letter.nightletter.etc.repository.VoteRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

class RepositoryTest : AppTest() {

    /**
     * idle lets the write complete before any repository reads it.
     */
    private fun seed(path: String, value: Any) { db.child(path).setValue(value); idle() }

    @Test
    fun boardValuesAreReadWrittenMergedAndRemovedUnderTheHeldKey() {
        // Integers come back from the database as Long, which is why the expectations use 3L.
        seed("board/b1", mapOf("viewCount" to 3, "images" to mapOf("set" to mapOf("0" to "a.jpg"))))
        val repo = BoardRepositoryImpl().apply { boardKey("b1") }
        val got = mutableListOf<Any?>()
        repo.getBoardValue("viewCount") { got += it }
        repo.updateBoardValue("content", "edited") { got += it }
        // An explicit key writes to b2, not to the held b1.
        repo.updateBoardValue("b2", "likeCount", 5L, { got += it })
        // The map is merged into images/set, keeping entry 0 beside the new entry 1.
        repo.uploadBoardImages("images", "set", mapOf("1" to "b.jpg"), { got += "merged" }, null)
        idle()
        assertEquals(listOf(3L, "edited", 5L, "merged"), got)
        assertEquals(mapOf("b1" to mapOf("content" to "edited", "images" to mapOf("set" to mapOf("0" to "a.jpg", "1" to "b.jpg")),
            "viewCount" to 3L), "b2" to mapOf("likeCount" to 5L)), raw("board"))

        // Removing set, the only child of images, also drops images, because the database keeps no
        // empty nodes; removing content then leaves only viewCount.
        repo.removeBoard("images", "set") { got += "set removed" }
        repo.removeBoard("content") { got += "content removed" }
        idle()
        assertEquals("content removed", got.last())
        assertEquals(mapOf("viewCount" to 3L), raw("board/b1"))
    }

    @Test
    fun repliesComeInReplyTimeOrderAndPushKeysWriteNothing() {
        val repo = BoardRepositoryImpl().apply { boardKey("b1") }
        // The replies are written out of order, so the ordered read has to sort them by their time
        // field.
        for (time in listOf("20200102", "20200101", "20200103"))
            repo.reply("b1", ReplyInfo(null, null, "at $time", time, "u", "u")) {}
        idle()
        var order = listOf<Any?>()
        repo.orderReplyTime { order = it.map { s -> s.getValue(ReplyInfo::class.java)!!.replyContent } }
        idle()
        assertEquals(listOf("at 20200101", "at 20200102", "at 20200103"), order)
        val keys = listOf(repo.push("b1"), repo.push("b1"), repo.pushDetail("b1"))
        // Three distinct non-empty keys, yet only replyInfoMap exists under boarddetail/b1 and
        // board stays empty: push and pushDetail generate keys without writing.
        assertEquals(3, keys.filter { it.isNotEmpty() }.toSet().size)
        assertEquals(setOf("replyInfoMap"), (raw("boarddetail/b1") as Map<*, *>).keys)
        assertNull(raw("board"))
    }

    @Test
    fun top100IsTheHundredHighestPointsHighestFirst() {
        // Points run from 1 to 101; the lowest, n1, falls out, and the remaining hundred come
        // highest first.
        seed("user", (1..101).associate { "u$it" to mapOf("username" to "n$it", "currentPoint" to it) })
        var top = listOf<String>()
        UserRepositoryImpl().getTop100 { top = it.map { u -> u.username } }
        idle()
        assertEquals((101 downTo 2).map { "n$it" }, top)
    }

    @Test
    fun userValuesAreWrittenAndReadUnderTheUsersNode() {
        seed("user", mapOf("u1" to mapOf("username" to "old"), "u2" to mapOf("userPoint" to mapOf("heartCount" to 4))))
        val repo = UserRepositoryImpl("u1")
        val got = mutableListOf<Any?>()
        repo.changeUsername("new") { got += it }
        repo.updateUserValue("email", "a@b.c", onSuccess = { got += it }, onFail = null)
        // The two keys address a nested path, userPoint/level.
        repo.updateUserValue("userPoint", "level", 2L, onSuccess = { got += it })
        repo.updateFcmToken("token")
        // Adding 3 to u2's 4 gives 7; u3 has no node yet, so counting starts from 0 and gives 5.
        repo.addUserPointHeartCount("u2", 3)
        repo.addUserPointHeartCount("u3", 5)
        idle()
        repo.getUserValue("userPoint", "level") { got += it }
        repo.getUserValue { got += it.value }
        repo.getUserValue("email") { got += it }
        idle()
        val u1 = mapOf("email" to "a@b.c", "fcmToken" to "token", "userPoint" to mapOf("level" to 2L), "username" to "new")
        // changeUsername reports true and each write echoes its value; the whole u1 map also holds
        // the token written by updateFcmToken.
        assertEquals(listOf(true, "a@b.c", 2L, 2L, u1, "a@b.c"), got)
        assertEquals(listOf(7L, 5L), listOf(raw("user/u2/userPoint/heartCount"), raw("user/u3/userPoint/heartCount")))
    }

    @Test
    fun realtimeUserValueAndVoteInfoFollowEachChange() {
        val repo = UserRepositoryImpl("u1")
        val hearts = mutableListOf<Any?>()
        repo.getUserRealtimeValue("userPoint", "heartCount") { hearts += it }
        idle()
        repo.updateUserValue("userPoint", "heartCount", 1L)
        idle()
        repo.addUserPointHeartCount("u1", 2)
        idle()
        // The realtime listener first reports the absent value as null, then each change: set to
        // 1, then 1 + 2 = 3.
        assertEquals(listOf(null, 1L, 3L), hearts)

        val votes = mutableListOf<Any?>()
        val saved = mutableListOf<Any>()
        VoteRepositoryImpl().getVoteInfo({ votes += it.value }, { fail() })
        idle()
        VoteRepositoryImpl().updateVoteValue("a", 2L) { saved += it }
        idle()
        // getVoteInfo keeps listening too: null at first, then the map after updateVoteValue
        // writes a = 2.
        assertEquals(listOf(null, mapOf("a" to 2L)), votes)
        assertEquals(listOf<Any>(2L), saved)
    }
}
