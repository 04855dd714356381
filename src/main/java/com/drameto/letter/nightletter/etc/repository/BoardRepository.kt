/*
 * Declares the callback-based contract for reading and changing board data. Most methods hand
 * their result to a lambda instead of returning it, so callers must continue their work inside
 * that lambda. write, push and pushDetail are the exceptions: they return a String directly.
 * orderReplyTime exposes raw Firebase DataSnapshot values, which ties implementations and callers
 * to the Firebase database types.
 */
package com.drameto.letter.nightletter.etc.repository

import com.google.firebase.database.DataSnapshot
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.board.data.BoardDetail

/**
 * @method interface {BoardRepository}
 * @description 게시판(Board) 실시간 데이터를 최신화한다.
 */
interface BoardRepository {
    fun getBoardList(
        count: Int,
        onlyMe: Boolean,
         onDataChange: (MutableList<Board>) -> Unit
    )
    fun getBoardList(page: Int, onDataChange: (MutableList<Board>) -> Unit)
    fun getBoardListEndAt(page: Int, timestamp: String, onDataChange: (MutableList<Board>) -> Unit)
    fun getBoardInfo(onDataChange: (Board) -> Unit)
    fun getBoardDetail(onDataChange: (BoardDetail) -> Unit)
    fun getUpdateTime(onDataChange: (String) -> Unit)
    fun addBoardLongValue(childKey: String, updateValue: Long, onDataChange: (String) -> Unit)
    fun updateBoardValue(childKey: String, updateValue: Any, onSuccess: (Any?) -> Unit)
    /**
     * Unlike the single-key overload above, this form accepts an optional failure callback that
     * defaults to null, so callers may omit it.
     */
    fun updateBoardValue(childKey: String, childKey2: String, updateValue: Any, onSuccess: (Any?) -> Unit, onFail: ((Any?) -> Unit)? = null)
    fun getBoardValue(property: String, onDataChange: (Any?) -> Unit)

    fun boardKey(boardKey: String)

    /**
     * The three removeBoard overloads differ only in how many child keys they take (one, two or
     * none), and each reports success with an argument-less callback.
     */
    fun removeBoard(childKey: String, onSuccess: () -> Unit)
    fun removeBoard(childKey: String, childKey2: String, onSuccess: () -> Unit)
    fun removeBoard(onSuccess: () -> Unit)

    fun uploadBoardImages(childKey: String, childKey2: String, updateValue: Map<String, Any>, onSuccess: (Any?) -> Unit, onFail: ((Any?) -> Unit)?)


    /**
     * The String comes back synchronously, while the outcome arrives later through optional
     * success and failure callbacks that both default to null.
     */
    fun write(boardInfo: Board, onSuccess: ((Any?) -> Unit)? = null, onFail: ((Any?) -> Unit)? = null): String
    fun reply(boardKey: String, replyInfo: BoardDetail.ReplyInfo, onSuccess: (BoardDetail.ReplyInfo) -> Unit)
    fun orderReplyTime(onSuccess: (Iterable<DataSnapshot>) -> Unit)
    fun removeReply(replyKey: String, onSuccess: () -> Unit)

    fun push(childKey: String): String
    fun pushDetail(childKey: String): String
}
