/*
 * Reads and writes per-user records under the "user" node of Firebase Realtime Database. The user
 * id starts empty and is set by the constructor or setUser. Every method that touches one user's
 * path reads that id at call time, except addUserPointHeartCount, so setUser must come first.
 * Reads register single-shot listeners and pass the raw value or snapshot to the caller's lambda;
 * getUserRealtimeValue instead stays attached. Writes call setValue and route the task's success
 * or failure to the optional callbacks.
 */
package com.drameto.letter.nightletter.etc.repository

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.drameto.letter.nightletter.user.UserDTO

class UserRepositoryImpl(var userId: String = "") : UserRepository {

    /**
     * Root of all queries here; each user's record is the child keyed by that user's id.
     */
    val database: DatabaseReference = FirebaseDatabase.getInstance().reference.child("user")

    override fun setUser(userId: String) {
        this.userId = userId
    }

    override fun isLogon(): Boolean {
        // A whitespace-only id counts as logged off, just like the empty default.
        return userId.isNotBlank()
    }

    override fun getUserValue(childKey: String, onDataChange: (Any?) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The value is null when nothing is stored at user/<userId>/<childKey>.
                onDataChange(dataSnapshot.value)
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        database.child(userId).child(childKey).addListenerForSingleValueEvent(postListener)
    }

    override fun getTop100(onDataChange: (arrayListUserDTO: ArrayList<UserDTO>) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val arrayListUserDTO = ArrayList<UserDTO>()
                dataSnapshot.children.forEach {
                    // A child with no value becomes a default UserDTO, so the list length matches
                    // the number of children returned.
                    val userDTO: UserDTO = it.getValue(UserDTO::class.java) ?: UserDTO()
                    arrayListUserDTO.add(userDTO)
                }
                // highest point first
                arrayListUserDTO.reverse()
                onDataChange(arrayListUserDTO)
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }
        }

        // Firebase returns the up to 100 children with the largest currentPoint in ascending
        // order; for points 5, 9, 2 the list arrives as 2, 5, 9 and the reverse above makes it 9,
        // 5, 2.
        database.orderByChild("currentPoint").limitToLast(100).addListenerForSingleValueEvent(
            postListener
        )
    }

    /**
     * Passes the whole snapshot of the user's node, so the caller can read several children from
     * one fetch.
     */
    override fun getUserValue(onDataChange: (DataSnapshot) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                onDataChange(dataSnapshot)
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        database.child(userId).addListenerForSingleValueEvent(postListener)
    }

    override fun getUserRealtimeValue(
        childKey: String,
        childKey2: String,
        onDataChange: (Any?) -> Unit
    ) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                onDataChange(dataSnapshot.value)
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        // Unlike the single-value reads, this listener fires once with the current value and again
        // on every later change, and this method never removes it.
        database.child(userId).child(childKey).child(childKey2).addValueEventListener(postListener)
    }

    override fun getUserValue(childKey: String, childKey2: String, onDataChange: (Any?) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                onDataChange(dataSnapshot.value)
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        database.child(userId).child(childKey).child(childKey2).addListenerForSingleValueEvent(
            postListener
        )
    }

    override fun createUser(userInfo: Any, onSuccess: (Any) -> Unit, onFail: ((Any) -> Unit)?) {
        userId.let {
            // setValue replaces the user's whole node with userInfo; onSuccess receives that same
            // object and onFail receives the exception.
            database.child(it).setValue(userInfo)
                .addOnSuccessListener { onSuccess.invoke(userInfo) }
                .addOnFailureListener { onFail?.invoke(it) }
        }
    }

    override fun isExistUsername(nickName: String, onSuccess: (isExist: Boolean) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Any non-null result means at least one user node has a username equal to
                // nickName.
                onSuccess(dataSnapshot.value != null)
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read reports false, the same answer as a name that is not taken.
                onSuccess(false)
            }
        }
        database.orderByChild("username").equalTo(nickName).addListenerForSingleValueEvent(
            postListener
        )
    }

    override fun isExistUID(uid: String, onSuccess: (isExist: Boolean) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                onSuccess(dataSnapshot.value != null)
            }

            override fun onCancelled(error: DatabaseError) {
                onSuccess(false)
            }
        }
        // Matches only the child whose key equals uid, so a non-null value means that user node
        // exists.
        database.orderByKey().equalTo(uid).addListenerForSingleValueEvent(postListener)
    }

    override fun changeUsername(nickName: String, onComplete: (Boolean) -> Unit) {
        // onComplete(true) runs on a successful write and onComplete(false) on failure.
        database.child(userId).child("username").setValue(nickName)
            .addOnSuccessListener { onComplete(true) }
            .addOnFailureListener { onComplete(false) }
    }

    override fun updateUserValue(
        childKey: String,
        updateValue: Any,
        onSuccess: (value: Any) -> Unit,
        onFail: ((value: Any) -> Unit)?
    ) {
        // Overwrites only this child; onSuccess echoes the value that was written, and onFail
        // receives the exception.
        database.child(userId).child(childKey).setValue(updateValue)
            .addOnSuccessListener { onSuccess(updateValue) }
            .addOnFailureListener { onFail?.invoke(it) }
    }

    override fun updateUserValue(
        childKey: String,
        childKey2: String,
        updateValue: Any,
        onSuccess: ((value: Any) -> Unit)?,
        onFail: ((value: Any) -> Unit)?
    ) {
        database.child(userId).child(childKey).child(childKey2).setValue(updateValue)
            .addOnSuccessListener { onSuccess?.invoke(updateValue) }
            .addOnFailureListener { onFail?.invoke(it) }
    }

    override fun updateFcmToken(token: String) {
        // No callback is attached, so the outcome of this write is not reported.
        database.child(userId).child("fcmToken").setValue(token)
    }

    /**
     * Uses the userId argument, not the stored one. A missing heartCount counts as 0.
     */
    override fun addUserPointHeartCount(userId: String, updateValue: Long) {
        database.child(userId).child("userPoint").child("heartCount")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(error: DatabaseError) {}

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Writes the read value plus the increment, for example a stored 3 with
                    // updateValue 2 becomes 5.
                    database.child(userId).child("userPoint").child("heartCount")
                        .setValue((snapshot.value as Long? ?: 0L) + updateValue)
                }
            })
    }
}
