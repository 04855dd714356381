/*
 * Inflates the gallery layout into this frame and exposes its ImageView, so callers can set the
 * picture directly.
 */
package com.drameto.letter.nightletter.board.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import com.drameto.letter.nightletter.R

class SquaredImageItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned once in init and read by callers to fill the item.
     */
    val imageView: ImageView

    init {
        val layout = inflate(context, R.layout.view_gallery, this)
        // This throws if the gallery view is not an ImageView.
        imageView = layout.findViewById(R.id.gallery)
    }

}
