/*
 * Sets two BottomNavigationView properties so every item keeps its label visible and items do not
 * slide sideways when the selection changes.
 */
package com.drameto.letter.nightletter.etc.util

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

object BottomNavigationViewHelper {
    /** Keeps every tab the same width with its label shown, instead of the shifting style. */
    @JvmStatic
    fun disableShiftMode(view: BottomNavigationView) {
        view.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        view.isItemHorizontalTranslationEnabled = false
    }
}
