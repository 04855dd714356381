/*
 * Lets a newly signed-in user choose a nickname and accept the terms before an account is created.
 * The email, uuid and username arrive as navigation arguments, and the username prefills the
 * nickname box. A valid submit passes the uuid, the trimmed nickname and the email to createUser
 * on the activity-scoped MainViewModel. The screen closes when onSuccessJoin emits or when the
 * user confirms the cancel dialog.
 */
package com.drameto.letter.nightletter.user

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import com.afollestad.materialdialogs.MaterialDialog
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R

@Suppress("UNCHECKED_CAST")
class CreateAccountFragment : Fragment() {
    lateinit var mainViewModel: MainViewModel
    /**
     * Filled from the arguments in onCreateView, and a missing key leaves null here, like uuid and
     * username. At submit, null is sent as an empty string.
     */
    var email: String? = ""
    var uuid: String? = ""
    var username: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        email = arguments?.getString("email")
        uuid = arguments?.getString("uuid")
        username = arguments?.getString("username")
        return inflater.inflate(R.layout.fragment_create_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // Scoped to the hosting activity, so LoginFragment in the same activity gets this same
            // instance.
            mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }
        requireView().findViewById<EditText>(R.id.nickNameInputBox).setText(username)
        requireView().findViewById<ImageView>(R.id.cancelTextView).setOnClickListener {
            // Only the negative button leaves the screen, and the positive one just closes the
            // dialog. cancelable(false) stops back presses and outside taps from dismissing it, so
            // the user must pick one of the two buttons.
            MaterialDialog(it.context).show {
                message(text = getString(R.string.title_create_account_content))
                negativeButton(text = getString(R.string.review_cancel)) {
                    findNavController().popBackStack()
                }
                positiveButton(text = getString(R.string.title_create_account_positive))
                cancelable(false)
            }
        }
        requireView().findViewById<TextView>(R.id.privacyTextView).setOnClickListener {
            val policy_url =
                Uri.parse("https://policy.example/privacy")
            val intent = Intent(Intent.ACTION_VIEW, policy_url)
            startActivity(intent)
        }
        // Each emitted value pops this screen off the back stack, and the value itself is not
        // read.
        mainViewModel.onSuccessJoin.observe(this, Observer<Boolean> {
            findNavController().popBackStack()
        })
        requireView().findViewById<TextView>(R.id.signUpTextView).setOnClickListener {
            val nickName = requireView().findViewById<EditText>(R.id.nickNameInputBox)
            // The nickname is checked after trimming and must be 4 to 20 characters long. For
            // example, "  owl  " trims to 3 and fails, while "nightowl" has 8 and passes.
            if (nickName.text.toString().trim().isNotEmpty() && nickName.text.toString()
                    .trim().length <= 20 && nickName.text.toString().trim().length >= 4
            ) {
                val firstCheckBox = requireView().findViewById<CheckBox>(R.id.firstCheckBox)
                // The terms box must be ticked before any request is sent; otherwise only a toast
                // appears.
                if (firstCheckBox.isChecked) {
                    mainViewModel.createUser(
                        uuid ?: "",
                        nickName.text.toString().trim(),
                        email ?: ""
                    )
                } else {
                    Toast.makeText(requireContext(), "please check out checkbox", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.toast_create_account_nickname),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }
}
