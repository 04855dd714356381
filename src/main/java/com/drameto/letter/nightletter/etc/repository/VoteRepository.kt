/*
 * Declares vote operations: reading the current vote state as a snapshot, and writing one value
 * under a key.
 */
package com.drameto.letter.nightletter.etc.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

interface VoteRepository {
    // 투표현황
    fun getVoteInfo(onDataChange: (DataSnapshot) -> Unit, onCancel: (DatabaseError) -> Unit)
    // 투표
    fun updateVoteValue(childKey: String, updateValue: Any, onSuccess: (Any) -> Unit)
}
