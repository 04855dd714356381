/*
 * Shows a paged list of videos in a RecyclerView, with one progress footer row after the last
 * video. The scroll listener installed by setRecyclerView reads the LinearLayoutManager, which
 * must be set before the list scrolls, and calls OnLoadMoreListener near the end. It then sets
 * isMoreLoading, which blocks further calls until the owner clears it with
 * setIsMoreLoading(false). addAll replaces the shown items, and taps on a video row pass that
 * row's item to ItemClick.
 */
package com.drameto.letter.nightletter.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drameto.letter.nightletter.R

class YoutubeViewAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * While true, scrolling fires no further onLoadMore calls; it also decides whether the footer
     * spinner shows when bound.
     */
    private var isMoreLoading = false
    private var itemClick: ItemClick? = null
    private val videoArray = ArrayList<YoutubeListData.Item>()
    private var mLinearLayoutManager: LinearLayoutManager? = null
    /**
     * How many rows before the end the first visible position may be when loading starts.
     */
    private val visibleThreshold = 1
    internal var firstVisibleItem = 0
    internal var visibleItemCount = 0
    internal var totalItemCount = 0

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    fun setLinearLayoutManager(linearLayoutManager: LinearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager
    }

    fun setRecyclerView(mView: RecyclerView) {
        mView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount = recyclerView.childCount
                // Forced unwrap: scrolling before setLinearLayoutManager throws. The count
                // includes the footer row.
                totalItemCount = mLinearLayoutManager!!.itemCount
                // Example: 20 videos give totalItemCount 21; with 5 rows visible, 21 - 5 <= first
                // + 1 first holds at first visible position 15.
                firstVisibleItem = mLinearLayoutManager!!.findFirstVisibleItemPosition()
                // Request the next page once the end of the list comes within the threshold
                if (!isMoreLoading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
                    // With no listener the flag stays false, so the check repeats on every scroll.
                    if (onLoadMoreListener != null) {
                        // Set before the call so later scroll events do not request the same page
                        // again; only setIsMoreLoading clears it.
                        isMoreLoading = true
                        onLoadMoreListener!!.onLoadMore()
                    }
                }
            }
        })
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_ITEM) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.view_youtube_update, parent, false)
            YoutubeViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
            FooterViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position size is the footer; its spinner reflects isMoreLoading as of this bind, since
        // setIsMoreLoading does not rebind.
        if (position == videoArray.size) {
            (holder as FooterViewHolder).progressBar.visibility = if (isMoreLoading) View.VISIBLE else View.GONE
        } else {
            val item = videoArray[position]
            val video = holder as YoutubeViewHolder
            if (item.snippet.thumbnails != null) {
                Glide.with(context).load(item.snippet.thumbnails.high.url).into(video.imageView)
            }
            // Set in both branches because holders are recycled; only the first row shows
            // utilComponent.
            if (position == 0)
                video.utilComponent.visibility = View.VISIBLE
            else
                video.utilComponent.visibility = View.GONE
            video.title.text = item.snippet.title
            video.channel.text = item.snippet.channelTitle
            // Rebinding replaces the listener, so a recycled holder reports its current item.
            video.layout.setOnClickListener {
                if (itemClick != null) {
                    itemClick!!.itemClick(item)
                }
            }
        }
    }

    fun setItemClick(itemClick: ItemClick) {
        this.itemClick = itemClick
    }


    override fun getItemCount(): Int {
        // An empty list shows no footer; otherwise one extra row, e.g. 10 videos give 11 rows with
        // the footer at position 10.
        return if (videoArray.size != 0) videoArray.size + 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == videoArray.size) {
            VIEW_PROGRESS
        } else {
            VIEW_ITEM
        }
    }

    inner class YoutubeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.thumbnails)
        var utilComponent : LinearLayout = itemView.findViewById(R.id.utilComponent)
        var title : TextView = itemView.findViewById(R.id.titleTxt)
        var channel : TextView = itemView.findViewById(R.id.channelTextView)
        private var videoBookmarkImageView : ImageView?=null
        private var playImageView : ImageView?=null
        var layout : LinearLayout = itemView.findViewById(R.id.videoLayout)

    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

    }

    /**
     * Clears the previous contents first, then rebinds every row including the footer.
     */
    fun addAll(lst: List<YoutubeListData.Item>) {
        videoArray.clear()
        videoArray.addAll(lst)
        this.notifyDataSetChanged()
    }

    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    interface ItemClick{
        fun itemClick(item : YoutubeListData.Item)
    }

    companion object {
        /**
         * Settable only inside this companion, so elsewhere these act as fixed view types.
         */
        var VIEW_ITEM = 1
            private set
        var VIEW_PROGRESS = 2
            private set
    }

    /**
     * Must be called with false after a page arrives, or the scroll listener never requests
     * another.
     */
    fun setIsMoreLoading(isMoreLoading: Boolean) {
        this.isMoreLoading = isMoreLoading
    }

}
