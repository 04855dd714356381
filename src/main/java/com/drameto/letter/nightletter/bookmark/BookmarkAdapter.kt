/*
 * Shows bookmarks, each a board post or a video, in one row layout. setData fills the list
 * reversed and redraws; onBindViewHolder passes each BookmarkDTO to bindTo, which shows only the
 * section matching its type. Taps go through itemClickListener, which is read at tap time, so it
 * may be set after binding.
 */
package com.drameto.letter.nightletter.bookmark

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.video.YoutubeListData

class BookmarkAdapter(val context: Context) : RecyclerView.Adapter<BookmarkAdapter.MyWritingViewHolder>() {
    /**
     * Row order follows this list; setData is what fills it.
     */
    var bookmarks = ArrayList<BookmarkDTO>()
    /**
     * While null, taps do nothing.
     */
    var itemClickListener : ((BookmarkDTO?) -> Unit)? = null

    inner class MyWritingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_mywriting, parent, false)
    ) {
        val contentTextView = itemView.findViewById<TextView>(com.janggi.gosu.R.id.contentTextView)

        val videoBookmarkLayout = itemView.findViewById<LinearLayout>(R.id.videoBookmarkLayout)
        val boardBookmarkLayout = itemView.findViewById<LinearLayout>(R.id.boardBookmarkLayout)

        val thumbnails = itemView.findViewById<ImageView>(R.id.thumbnails)
        val playImageView = itemView.findViewById<ImageView>(R.id.playImageView)
        val titleTextView = itemView.findViewById<TextView>(R.id.titleTextView)

        /**
         * Both visibilities are set on every bind because holders are reused; a type other than
         * "video" or "board" hides both sections.
         */
        fun bindTo(bookMarkDTO: BookmarkDTO) {
            val isVideo = bookMarkDTO.type == "video"
            val isBoard = bookMarkDTO.type == "board"

            videoBookmarkLayout.visibility = if(isVideo) View.VISIBLE else View.GONE
            boardBookmarkLayout.visibility = if(isBoard) View.VISIBLE else View.GONE

            // Reset on each bind so a tap reports the bookmark this row currently holds.
            itemView.setOnClickListener {
                itemClickListener?.invoke(bookMarkDTO)
            }

            if(isVideo) {
                val videoItem = bookMarkDTO.video
                val videoThumbnails = videoItem?.snippet?.thumbnails
                // With no thumbnails, no image load is started.
                if(videoThumbnails != null)
                    Glide.with(context).load(videoThumbnails.high.url).into(thumbnails)

                playImageView.alpha = 0.8f

                val title = videoItem?.snippet?.title
                titleTextView.text = title
            }

            if(isBoard) {
                val board = bookMarkDTO.board
                contentTextView.text = board?.content
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyWritingViewHolder = MyWritingViewHolder(parent)

    override fun onBindViewHolder(holder: MyWritingViewHolder, position: Int) {
        val bookmark = bookmarks[position]
        holder.bindTo(bookmark)
    }

    override fun getItemCount(): Int = bookmarks.size

    /**
     * Reverses the caller's list in place, then copies it; input [a, b, c] shows rows c, b, a.
     */
    fun setData(sortedList: MutableList<BookmarkDTO>) {
        bookmarks.clear()
        sortedList.reverse()
        bookmarks.addAll(sortedList)
        notifyDataSetChanged()
    }
}
