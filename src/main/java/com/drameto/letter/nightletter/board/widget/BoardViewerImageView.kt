/*
 * Inflates the board layout into this frame and loads an image, given as a string address, into
 * its inner ImageView with Glide.
 */
package com.drameto.letter.nightletter.board.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import com.bumptech.glide.Glide
import com.drameto.letter.nightletter.R

class BoardViewerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val boardContentImageView: ImageView

    init {
        val layout = inflate(context, R.layout.view_board, this)
        boardContentImageView = layout.findViewById(R.id.boardContentImageView)
    }

    fun setBoardImageView(uri: String) {
        Glide.with(context)
            .load(uri)
            .into(boardContentImageView)

        // An empty click listener still marks the image clickable, so taps are consumed here
        // instead of reaching the parent.
        boardContentImageView.setOnClickListener {}
    }
}
