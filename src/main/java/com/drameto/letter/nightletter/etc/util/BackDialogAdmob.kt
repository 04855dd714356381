/*
 * Collects an optional message and listener in the Builder, passes them through create to the
 * private constructor, and builds a fresh MaterialDialog on each show call, with the finish action
 * on the positive button and share on the negative.
 */
package com.drameto.letter.nightletter.etc.util

import android.app.Activity
import com.afollestad.materialdialogs.MaterialDialog
import com.drameto.letter.nightletter.R

/**
 * The exit dialog shown on back from the start tab: finish the app or share it.
 */
class BackDialogAdmob private constructor(
    private val activity: Activity,
    private val title: String?,
    private val listener: OnClickListener?
) {
    interface OnClickListener {
        fun onClickFinish()
        fun onClickShare()
    }

    fun show() {
        MaterialDialog(activity).show {
            message(text = title)
            positiveButton(R.string.back_dialog_finish) { listener?.onClickFinish() }
            negativeButton(R.string.back_dialog_share) { listener?.onClickShare() }
        }
    }

    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var listener: OnClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setOnClickListener(listener: OnClickListener) = apply { this.listener = listener }

        /**
         * Nothing is required: without setTitle the dialog gets a null message, and without a
         * listener both buttons call nothing.
         */
        fun create() = BackDialogAdmob(activity, title, listener)
    }
}
