/*
 * Signs the user in with Google and then routes them by whether an account already exists. The
 * button starts Google's sign-in activity, and its result returns in onActivityResult. There the
 * Google ID token becomes a Firebase credential for firebaseSignIn, whose callback calls updateUI.
 * updateUI asks the activity-scoped MainViewModel whether the Firebase uid has an account and
 * observes isUserExist. An existing user gets a success toast and leaves, while a new user goes to
 * CreateAccountFragment with their profile in a bundle.
 */
package com.drameto.letter.nightletter.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.firebaseSignIn

@Suppress("UNCHECKED_CAST")
class LoginFragment : Fragment() {
    lateinit var mainViewModel: MainViewModel
    /**
     * Every activity result passes through it first, before the Google request code is checked.
     */
    private val callbackManager = CallbackManager.Factory.create()!!
    /**
     * Matched in onActivityResult to pick out the Google sign-in result.
     */
    private val RC_SIGN_IN = 1021
    private val RC_SIGN_UP = 1001
    private val TAG = "LoginFragment"
    private var mContext: Context? = null
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Set from the view in onViewCreated, and later used to leave or navigate once the sign-in
     * result is known.
     */
    lateinit var navController: NavController

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        navController = Navigation.findNavController(view)
        activity?.let {
            mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // Build a GoogleSignInClient with the options specified by gso.
        googleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)
        requireView().findViewById<ImageView>(R.id.loginCancelTextView).setOnClickListener {
            findNavController().popBackStack()
        }
        requireView().findViewById<TextView>(R.id.googleSignBtn).setOnClickListener {
            googleSignIn()
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let {
            mContext = context
        }
    }

    private fun googleSignIn() {
        // Started on the fragment, so the result returns to this fragment's onActivityResult with
        // RC_SIGN_IN.
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // Shown for every Google sign-in result, before it is known whether the sign-in
            // succeeded.
            Toast.makeText(requireContext(), getString(R.string.toast_loading_login), Toast.LENGTH_SHORT)
                .show()
            try { // Google Sign In was successful, authenticate with Firebase
                // getResult throws ApiException when the sign-in failed or was cancelled, which
                // sends control to the catch below. A successful account carries the ID token
                // requested with default_web_client_id.
                val account = task.getResult(ApiException::class.java)
                account?.let {
                    val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                    // The fragment may have lost its activity while the sign-in screen was open;
                    // requireActivity would throw in that case. The answer may also come after
                    // the user left this screen, so it is handled with the activity taken here.
                    if (activity != null) {
                        val mActivity = requireActivity()
                        // The callback gets the possibly null Firebase user and passes it on with
                        // the activity captured here, which updateUI uses to read strings.
                        firebaseSignIn(credential, mActivity) {
                            updateUI(it, mActivity)
                        }
                    } else {
                        Toast.makeText(activity, getString(R.string.toast_retry), Toast.LENGTH_SHORT).show()
                        navController.popBackStack()
                    }
                }
            } catch (e: ApiException) {
                // The exception message is appended directly after the failure text.
                Toast.makeText(requireContext(), getString(R.string.toast_fail_login) + e.message, Toast.LENGTH_SHORT).show()
            }
        }

    }


    fun onBackPressed(): Boolean {
        return true
    }

    private fun updateUI(user: FirebaseUser?, activity: FragmentActivity) {
        user?.let {
            val uuid = user.uid
            // Asks whether an account exists for this uid, and the answer comes back through
            // isUserExist. With a null user no inquiry is sent, but the observer is still
            // attached.
            mainViewModel.inquiryExistUser(uuid)
        }
        // This login screen owns the observer, so it goes with the screen, and each sign-in
        // replaces the last one's, so the event reaches this sign-in's user; null values are
        // ignored.
        mainViewModel.isUserExist.removeObservers(this)
        mainViewModel.isUserExist.observe(this, Observer {
            it?.let {
                // true means the account exists, so the toast is sent through the view model and
                // this screen is popped.
                if (it == true) {
                    mainViewModel.toastMessage(activity.getString(R.string.toast_success_login))
                    navController.popBackStack()
                } else {
                    // These keys match the ones CreateAccountFragment reads, and image is put but
                    // not read there. A null photoUrl becomes the text "null" because toString is
                    // called on the nullable value.
                    val bundle = Bundle()
                    bundle.putString("username", user?.displayName)
                    bundle.putString("image", user?.photoUrl.toString())
                    bundle.putString("uuid", user?.uid)
                    bundle.putString("email", user?.email)
                    // Inclusive popUpTo on loginFragment removes this screen from the back stack.
                    // Leaving CreateAccountFragment then returns to the screen before login.
                    val navOptions =
                        NavOptions.Builder().setPopUpTo(R.id.loginFragment, true).build()
                    navController.navigate(
                        R.id.action_loginFragment_to_createAccountFragment,
                        bundle,
                        navOptions
                    )
                }
            }
        })

    }

}
