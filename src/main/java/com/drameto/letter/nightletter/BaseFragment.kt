/*
 * Gives fragments a shared Ok/Cancel confirmation dialog that runs a callback only when Ok is
 * pressed.
 */
package com.drameto.letter.nightletter

import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog

open class BaseFragment: Fragment() {

    fun confirmMessagePopup(message: String, onSuccess: () -> Unit) {
        // Without an attached context nothing is shown and onSuccess never runs.
        context?.let {
            MaterialDialog(it).show {
                cancelable(true)
                message(text = message)
                positiveButton(text = "Ok", click = {
                    onSuccess()
                    this.dismiss()
                })
                negativeButton(text = "Cancel")
            }
        }
    }
}
