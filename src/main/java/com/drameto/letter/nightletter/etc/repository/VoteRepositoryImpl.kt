/*
 * Wraps the "vote" node of the Firebase Realtime Database behind VoteRepository and turns Firebase
 * listener objects into plain Kotlin callbacks. Reads deliver snapshots of the whole node, while
 * each write replaces a single child.
 */
package com.drameto.letter.nightletter.etc.repository

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class VoteRepositoryImpl : VoteRepository{

    /**
     * Fixed to the "vote" child of the default database root, so every read and write below is
     * relative to that node.
     */
    val database: DatabaseReference

    init {
        database = FirebaseDatabase.getInstance().reference.child("vote")
    }

    /**
     * The listener stays attached, so onDataChange runs once with the current node and again after
     * every later change under it.
     */
    override fun getVoteInfo(onDataChange: (DataSnapshot) -> Unit, onCancel: (DatabaseError) -> Unit) {
        database.addValueEventListener(
            object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {
                    onCancel.invoke(error)
                }

                override fun onDataChange(result: DataSnapshot) {
                    onDataChange.invoke(result)
                }
            }
        )
    }

    override fun updateVoteValue(childKey: String, updateValue: Any, onSuccess : (Any) -> Unit) {
        database.child(childKey).setValue(updateValue).addOnSuccessListener(object : OnSuccessListener<Void> {
            override fun onSuccess(result: Void?) {
                // Hands back the value that was written, because the Void result carries nothing.
                onSuccess.invoke(updateValue)
            }

        })
    }
}
