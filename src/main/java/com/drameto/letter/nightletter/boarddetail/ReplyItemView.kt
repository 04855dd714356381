/*
 * Displays one reply on a board detail screen: it binds the reply's author name and text.
 * Depending on whether the reply's author matches the user id held in SharedHelper, it shows
 * either a delete button or a reply link. Both actions go to a listener that the owner must assign
 * before any click.
 */
package com.drameto.letter.nightletter.boarddetail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.AttrRes
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.BoardDetail
import com.drameto.letter.nightletter.etc.helper.SharedHelper

class ReplyItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Must be set before removeButton or replyTextView is clicked; an unset listener throws
     * UninitializedPropertyAccessException.
     */
    lateinit var replyItemViewListener: ReplyItemViewListener

    val replyAuthorImageView: ImageView
    val replyUsernameTextView: TextView
    val replyContentTextView: TextView
    val removeButton: ImageView
    val replyTextView: TextView
    var replyKey: String = ""
    var username: String = ""

    init {
        val layout = inflate(context, R.layout.view_reply, this)
        replyAuthorImageView = layout.findViewById(R.id.replyAuthorImageView)
        replyUsernameTextView = layout.findViewById(R.id.replyUsernameTextView)
        replyContentTextView = layout.findViewById(R.id.replyContentTextView)
        removeButton = layout.findViewById(R.id.replyDeleteButton)
        replyTextView = layout.findViewById(R.id.replyTextView)
        removeButton.setOnClickListener {
            // Passes the row view itself rather than reply data, so the listener receives the
            // exact view that was tapped.
            replyItemViewListener.removeReply(this)
        }
    }

    fun setReplyInfo(replyInfo: BoardDetail.ReplyInfo) {
        replyUsernameTextView.text = replyInfo.replyUsername
        replyContentTextView.text = replyInfo.replyContent
        // Example: a reply whose author id equals SharedHelper.userId shows the delete button and
        // hides the reply link with blank text; any other reply gets the opposite.
        removeButton.visibility = if (replyInfo.replyAuthorUuid == SharedHelper.userId) View.VISIBLE else View.GONE
        replyTextView.setOnClickListener { replyItemViewListener.writeReplyOfReply(replyInfo.replyToken) }
        replyTextView.visibility = if (replyInfo.replyAuthorUuid == SharedHelper.userId) View.GONE else View.VISIBLE
        replyTextView.text = if (replyInfo.replyAuthorUuid == SharedHelper.userId) "" else context.getString(R.string.view_reply_reply)
    }

    interface ReplyItemViewListener {
        fun removeReply(replyItemView: ReplyItemView)
        fun writeReplyOfReply(token:String?)
    }

}
