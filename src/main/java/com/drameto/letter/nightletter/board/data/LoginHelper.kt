/*
 * Signs in to Firebase with a given credential and hands the result to a callback: the current
 * user on success, null on failure.
 */
package com.drameto.letter.nightletter.board.data

import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

private var firebaseAuth = FirebaseAuth.getInstance()

/**
 * The listener is scoped to the activity, so the Tasks API removes it if that activity stops
 * before sign-in completes.
 */
fun firebaseSignIn(credential: AuthCredential, activity: FragmentActivity, signInListener : (FirebaseUser?) -> Unit) {
    firebaseAuth.signInWithCredential(credential)
        .addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                signInListener(firebaseAuth.currentUser)
            } else {
                signInListener(null)
            }
        }
}
