/*
 * Drives Google sign-in and account creation. signIn taps the Google button and answers the
 * activity started for a result with the given code and intent, as the sign-in screen would.
 * createAccount navigates straight to CreateAccountFragment with uuid, email and username
 * arguments, and signUp types a nickname and taps sign up. Users are stored under user/<uid> in
 * the test database, and a uid already there logs in, while a new one leads to account creation.
 */
package com.drameto.letter.nightletter.community

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.core.os.bundleOf
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.BoardFragment
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.user.CreateAccountFragment
import com.drameto.letter.nightletter.user.LoginFragment
import com.drameto.letter.nightletter.user.UserDTO
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : BoardTest() {

    private fun signIn(result: Intent?, code: Int = Activity.RESULT_OK) {
        click(R.id.googleSignBtn)
        // The very intent the app started is handed back through receiveResult, so the app's own
        // result handler runs with the code and data.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, code, result)
        idle()
    }

    private fun createAccount() {
        start()
        home.navigate(R.id.createAccountFragment, bundleOf("uuid" to "c-uid", "email" to "c@mail.test", "username" to "G"))
    }

    private fun signUp(nickname: String) { type(R.id.nickNameInputBox, nickname); click(R.id.signUpTextView) }

    @Test
    fun fabLoginWithANewGoogleAccountOpensCreateAccountWithThatAccountEachTime() {
        start()
        // Two rounds check that each new account fills the form with its own details, not those of
        // the first.
        for ((uid, name) in listOf("new-uid" to "New Name", "second-uid" to "Second")) {
            click(R.id.writeBoardFab)
            signIn(GoogleSignInAccount.toResultIntent("\n", "", "")) // a credential the auth server refuses
            signIn(GoogleSignInAccount.toResultIntent(uid, "$uid@mail.test", name))
            // An unknown uid opens account creation with the Google name prefilled and the email
            // and uid kept on the fragment.
            val screen = home.current() as CreateAccountFragment
            assertEquals(name, v<EditText>(R.id.nickNameInputBox).text.toString())
            assertEquals(listOf("$uid@mail.test", uid), listOf(screen.email, screen.uuid))
            // Back opens a dialog, answered with its negative button before the next round taps
            // the write button again.
            home.onBackPressed(); dialog(ok = false)
        }
    }

    @Test
    fun cancelledSignInFailsAndAKnownUidLogsInAndReturns() {
        // A stored user record makes old-uid a known account.
        db.child("user/old-uid").setValue(UserDTO("old-uid", "oldie", null, "old@mail.test", "t"))
        start()
        click(R.id.writeBoardFab)
        signIn(null, Activity.RESULT_CANCELED)
        // Only the start of the toast is checked, so extra text after the fail_login string is
        // allowed.
        assertTrue(toast().startsWith(home.getString(R.string.toast_fail_login)))
        assertTrue(home.current() is LoginFragment)
        signIn(GoogleSignInAccount.toResultIntent("old-uid", "old@mail.test", "Old"))
        assertEquals(home.getString(R.string.toast_success_login), toast())
        assertTrue(home.current() is BoardFragment)
        // The user id and username come from the stored record ("oldie"), not from the Google
        // display name "Old".
        assertEquals(listOf("old-uid", "oldie"), listOf(SharedHelper.userId, SharedHelper.username))
    }

    @Test
    fun signInAnsweredAfterTheLoginScreenClosedStillLogsIn() {
        db.child("user/old-uid").setValue(UserDTO("old-uid", "oldie", null, "old@mail.test", "t"))
        start()
        click(R.id.writeBoardFab)
        click(R.id.googleSignBtn)
        val login = home.current() as LoginFragment
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            GoogleSignInAccount.toResultIntent("old-uid", "old@mail.test", "Old"))
        // The login screen is popped before idle runs the work the result started, and the login
        // must still complete.
        login.parentFragmentManager.popBackStackImmediate()
        idle()
        assertEquals("old-uid", SharedHelper.userId)
    }

    @Test
    fun createAccountStoresTheUserWithItsTokenAndCloses() {
        createAccount()
        click(R.id.firstCheckBox)
        // The padded nickname is stored trimmed, as "newbie".
        signUp("  newbie  ")
        val token = SharedHelper.firebaseToken
        assertTrue(token.isNotBlank())
        // The stored record holds exactly these four fields, including the token the app obtained.
        assertEquals(mapOf("uuid" to "c-uid", "username" to "newbie", "email" to "c@mail.test", "fcmToken" to token), raw("user/c-uid"))
        assertEquals(listOf("c-uid", "newbie", "c@mail.test"), listOf(SharedHelper.userId, SharedHelper.username, SharedHelper.userEmail))
        assertTrue(home.current() is BoardFragment)
    }

    @Test
    fun nicknameMustBe4To20TrimmedWithTheBoxTickedAndFree() {
        db.child("user/t-uid").setValue(UserDTO("t-uid", "taken", null, "t@mail.test", "t"))
        createAccount()
        // "  abc  " trims to 3 characters and 21 a's exceed 20. Both get the nickname toast even
        // though the box is unticked, so length is checked before the checkbox.
        for (name in listOf("  abc  ", "a".repeat(21))) {
            signUp(name)
            assertEquals(home.getString(R.string.toast_create_account_nickname), toast())
        }
        // "abcd" passes the length rule, so the unticked box is what is refused next.
        signUp("abcd")
        assertEquals("please check out checkbox", toast())
        click(R.id.firstCheckBox)
        // A nickname already used by t-uid is refused, the form stays open and no record is
        // written under c-uid.
        signUp("taken")
        assertEquals("nick name is already exist", toast())
        assertTrue(home.current() is CreateAccountFragment)
        assertNull(raw("user/c-uid"))
    }
}
