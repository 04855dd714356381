/*
 * Adds a chaining initializer for MutableLiveData and keyboard hiding by window token, usable from
 * a view or from a fragment.
 */
package com.drameto.letter.nightletter.etc.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData

/** Sets the first value in place, so a LiveData can be declared with its default. */
fun <T> MutableLiveData<T>.default(value: T): MutableLiveData<T> = apply { setValue(value) }

/** Hides the soft keyboard that this view's window shows. */
fun View.hideSoftKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Only the given view's window matters; the fragment itself is not read.
 */
fun Fragment.hideSoftKeyboard(view: View) = view.hideSoftKeyboard()
