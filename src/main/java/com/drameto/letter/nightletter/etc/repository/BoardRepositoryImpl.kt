/*
 * Stores and reads bulletin-board posts in Firebase Realtime Database, keeping each post under
 * "board" and its detail record with replies under "boarddetail", with both sharing one push key.
 * Most methods act on the post named by the boardKey field, so boardKey(...) must be called before
 * them. Every read uses a one-shot listener that hands a decoded value to a callback. Cancelled
 * reads are ignored, so those callbacks never fire on failure. Writes report through the returned
 * task's success and failure listeners.
 */
package com.drameto.letter.nightletter.etc.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.board.data.BoardDetail
import com.drameto.letter.nightletter.etc.helper.SharedHelper

class BoardRepositoryImpl : BoardRepository {

    val boardRef = FirebaseDatabase.getInstance().reference.child("board")
    val boardDetailRef = FirebaseDatabase.getInstance().reference.child("boarddetail")
    /**
     * Empty until boardKey(...) sets it; every method that reads this field targets whichever post
     * was set last.
     */
    var boardKey = ""

    override fun boardKey(boardKey: String) {
        this.boardKey = boardKey
    }

    /**
     * Generates a client-side key under board/childKey without writing anything; returns "" when
     * push gives no key.
     */
    override fun push(childKey: String): String {
        return boardRef.child(childKey).push().key ?: ""
    }

    override fun pushDetail(childKey: String): String {
        return boardDetailRef.child(childKey).push().key ?: ""
    }

    /**
     * The new key is written into boardInfo along with the current user id before saving. Only
     * after the post write succeeds is an empty BoardDetail created under the same key. onSuccess
     * fires without waiting for that second write. The returned key is not copied into the
     * boardKey field.
     */
    override fun write(boardInfo: Board, onSuccess: ((Any?) -> Unit)?, onFail: ((Any?) -> Unit)?): String {
        val key = boardRef.push().key ?: ""
        // Inside apply, this is the generated key string, not the repository.
        key.apply {
            boardInfo.boardKey = this
            boardInfo.authorUuid = SharedHelper.userId
            boardRef.child(this).setValue(boardInfo)
                .addOnSuccessListener { boardDetailRef.child(this).setValue(
                    BoardDetail(this, SharedHelper.firebaseToken, SharedHelper.userId, mutableMapOf())
                ); onSuccess?.invoke(it) }
                .addOnFailureListener { onFail?.invoke(it) }
        }
        return key
    }

    /**
     * Uses the boardKey parameter rather than the field. The reply key is set on replyInfo before
     * the write, so the success callback receives an object that already carries its key.
     */
    override fun reply(boardKey: String, replyInfo: BoardDetail.ReplyInfo, onSuccess: (BoardDetail.ReplyInfo) -> Unit) {
        val key = boardDetailRef.child(boardKey).child("replyInfoMap").push().key ?: ""
        replyInfo.replyKey = key
        boardDetailRef.child(boardKey).child("replyInfoMap").child(key).setValue(replyInfo)
            .addOnSuccessListener { onSuccess(replyInfo) }
    }

    /**
     * Unlike reply, this targets the post named by the boardKey field.
     */
    override fun removeReply(replyKey: String, onSuccess: () -> Unit) {
        boardDetailRef.child(boardKey).child("replyInfoMap").child(replyKey).removeValue()
            .addOnSuccessListener { onSuccess.invoke() }
    }

    /**
     * Passes the raw snapshot value, which is null when the child does not exist.
     */
    override fun getBoardValue(childKey: String, onDataChange: (Any?) -> Unit) {
        boardRef.child(boardKey).child(childKey)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    onDataChange.invoke(dataSnapshot.value)
                }
                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }

    /**
     * Ordering by timestamp and keeping the last entry yields the newest post. An empty board
     * returns without calling back, and a post with no timestamp reports "".
     */
    override fun getUpdateTime(onDataChange: (String) -> Unit) {
        boardRef.orderByChild("timestamp").limitToLast(1)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (!dataSnapshot.exists()) return
                    dataSnapshot.children.first().getValue(Board::class.java)?.let {
                        onDataChange.invoke(it.timestamp?:"")
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }

    /**
     * The callback is skipped when the post node has no value.
     */
    override fun getBoardInfo(onDataChange: (Board) -> Unit) {
        boardRef.child(boardKey)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    dataSnapshot.value?.let { onDataChange.invoke(dataSnapshot.getValue(Board::class.java)) }
                }
                override fun onCancelled(databaseError: DatabaseError) { }
            })
    }

    /**
     * Calls back with whatever the snapshot decodes to, without first checking that the node
     * exists.
     */
    override fun getBoardDetail(onDataChange: (BoardDetail) -> Unit) {
        boardDetailRef.child(boardKey)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    onDataChange.invoke(dataSnapshot.getValue(BoardDetail::class.java))
                }
                override fun onCancelled(databaseError: DatabaseError) { }
            })
    }

    /**
     * Firebase returns query results in ascending timestamp order, so reversing gives newest
     * first. For example, count 3 over timestamps a<b<c yields [c, b, a]. Children that do not
     * decode to Board are dropped.
     */
    override fun getBoardList(count: Int, onDataChange: (MutableList<Board>) -> Unit) {
        boardRef.orderByChild("timestamp")
            .limitToLast(count)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    ArrayList<Board>().apply {
                        dataSnapshot.children.forEach { it.getValue(Board::class.java)?.let { value -> add(value) } }
                    }.also {
                        it.reverse()
                        onDataChange.invoke(it)
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) { }
            })
    }

    /**
     * With onlyMe set, count is not applied and all of the user's posts are fetched. Because every
     * match has an equal authorUuid, Firebase orders them by key, and reversing puts the highest
     * key first.
     */
    override fun getBoardList(count: Int, onlyMe: Boolean, onDataChange: (MutableList<Board>) -> Unit) {
        if (onlyMe) {
            boardRef.orderByChild("authorUuid")
                .equalTo(SharedHelper.userId)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        ArrayList<Board>().apply {
                            dataSnapshot.children.forEach { it.getValue(Board::class.java)?.let { value -> add(value) }
                            }
                        }.also {
                            it.reverse()
                            onDataChange.invoke(it)
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError) { }
                })
        } else getBoardList(count, onDataChange)
    }


    /**
     * endAt is inclusive, so a post whose timestamp equals the given value is returned again.
     * Results are reversed to newest first, as in getBoardList.
     */
    override fun getBoardListEndAt(count: Int, timestamp: String, onDataChange: (MutableList<Board>) -> Unit) {
        boardRef.orderByChild("timestamp")
            .endAt(timestamp)
            .limitToLast(count)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    ArrayList<Board>().apply {
                        dataSnapshot.children.forEach { it.getValue(Board::class.java)?.let { value -> add(value) } }
                    }.also {
                        it.reverse()
                        onDataChange.invoke(it)
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) { }
            })
    }


    /**
     * Overwrites one field of the current post; the callback receives the value that was written,
     * not a server response.
     */
    override fun updateBoardValue(childKey: String, updateValue: Any, onSuccess: (Any?) -> Unit) {
        boardRef.child(boardKey).child(childKey).setValue(updateValue)
            .addOnSuccessListener { onSuccess.invoke(updateValue) }
    }

    /**
     * Here childKey names the post itself, so the boardKey field is not used.
     */
    override fun updateBoardValue(
        childKey: String,
        childKey2: String,
        updateValue: Any,
        onSuccess: (Any?) -> Unit,
        onFail: ((Any?) -> Unit)?
    ) {
        boardRef.child(childKey).child(childKey2).setValue(updateValue)
            .addOnSuccessListener { onSuccess.invoke(updateValue) }
            .addOnFailureListener { onFail?.invoke(it) }
    }

    /**
     * updateChildren merges the given entries into board/boardKey/childKey/childKey2, leaving
     * other children of that node unchanged.
     */
    override fun uploadBoardImages(
        childKey: String,
        childKey2: String,
        updateValue: Map<String, Any>,
        onSuccess: (Any?) -> Unit,
        onFail: ((Any?) -> Unit)?
    ) {
        boardRef.child(boardKey).child(childKey).child(childKey2)
            .updateChildren(updateValue)
            .addOnSuccessListener { onSuccess.invoke(updateValue) }
            .addOnFailureListener { onFail?.invoke(it) }
    }

    /**
     * Reads the current number and then writes the sum in a separate step. A missing value returns
     * without a callback. The stored value must be a Long, which is how Firebase returns integers.
     * For example, 41 plus 1 writes 42 and reports "42". The callback runs as soon as setValue is
     * issued, not when it completes.
     */
    override fun addBoardLongValue(childKey: String, updateValue: Long, onDataChange: (String) -> Unit) {
        boardRef.child(boardKey).child(childKey)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.value == null) return
                    var viewCount = dataSnapshot.value as Long
                    viewCount += updateValue
                    boardRef.child(boardKey).child(childKey).setValue(viewCount)
                    onDataChange.invoke(viewCount.toString())
                }
                override fun onCancelled(databaseError: DatabaseError) { }
            })
    }

    /**
     * Hands over the reply snapshots in ascending replyTimeStamp order.
     */
    override fun orderReplyTime(onSuccess: (Iterable<DataSnapshot>) -> Unit) {
        boardDetailRef.child(boardKey).child("replyInfoMap")
            .orderByChild("replyTimeStamp")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    dataSnapshot.children.let(onSuccess::invoke)
                }
                override fun onCancelled(databaseError: DatabaseError) {}
            })
    }

    /**
     * The detail record is removed only after the post removal succeeds. onSuccess does not wait
     * for the detail removal to finish.
     */
    override fun removeBoard(onSuccess: () -> Unit) {
        boardRef.child(boardKey).removeValue()
            .addOnSuccessListener {
                boardDetailRef.child(boardKey).removeValue()
                onSuccess.invoke()
            }
    }

    /**
     * Removes one child of the current post, not the post itself.
     */
    override fun removeBoard(childKey: String, onSuccess: () -> Unit) {
        boardRef.child(boardKey).child(childKey).removeValue()
            .addOnSuccessListener { onSuccess.invoke() }
    }


    /**
     * Removes a child two levels below the current post.
     */
    override fun removeBoard(childKey: String, childKey2: String, onSuccess: () -> Unit) {
        boardRef.child(boardKey).child(childKey).child(childKey2).removeValue()
            .addOnSuccessListener { onSuccess.invoke() }
    }

}
