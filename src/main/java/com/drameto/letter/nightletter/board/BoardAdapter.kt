/*
 * RecyclerView adapter that lists Board items, shows a native banner ad slot only on the first
 * row, and asks for the next page when scrolling reaches the end. setData replaces the list and
 * clears isMoreLoading, while the scroll listener from setRecyclerView sets that flag and calls
 * boardListener.loadMoreCallBack, so at most one page request is pending until the next setData.
 * Row taps go to clickCallback and report taps to boardListener, which must be assigned before the
 * first report tap or scroll.
 */
package com.drameto.letter.nightletter.board

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeBannerAd
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.Board

class BoardAdapter(val context: Context, val clickCallback: (Board) -> Unit) :
    RecyclerView.Adapter<BoardAdapter.BoardViewHolder>() {

    /**
     * lateinit, so a report tap or scroll event before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var boardListener: BoardListener

    /**
     * Read only while binding row 0; assigning it does not rebind that row by itself.
     */
    var nativeAd: NativeBannerAd? = null

    var boards = arrayListOf<Board>()

    interface BoardListener {
        fun loadMoreCallBack()
        fun report(board: Board)
    }

    /**
     * Set by the scroll listener when it requests a page and cleared only by setData, so further
     * scrolls stay silent until new data arrives.
     */
    var isMoreLoading = false

    class BoardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Remembers the last ad handed to showAd, including null.
         */
        private var nativeAd: NativeBannerAd? = null

        val contentTextView = itemView.findViewById<TextView>(R.id.contentTextView)
        val replyCountTextView = itemView.findViewById<TextView>(R.id.replyCountTextView)
        val usernameTextView = itemView.findViewById<TextView>(R.id.usernameTextView)
        val reportImageView = itemView.findViewById<ImageView>(R.id.reportImageView)
        val contentImageView = itemView.findViewById<ImageView>(R.id.contentImageView)
        val overalLayout = itemView.findViewById<LinearLayout>(R.id.overalLayout)
        val adUnit = itemView.findViewById<LinearLayout>(R.id.ad_unit)

        val nativeAdIcon = itemView.findViewById<AdIconView>(R.id.native_ad_icon)
        val ad_choices_container = itemView
            .findViewById<RelativeLayout>(R.id.ad_choices_container)
        val nativeAdTitle = itemView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdCallToAction = itemView
            .findViewById<Button>(R.id.native_ad_call_to_action)

        /**
         * A null ad is stored and returns at once, leaving whatever ad views an earlier bind of
         * this holder set up.
         */
        fun showAd(nativeAd: NativeBannerAd?) {
            this.nativeAd = nativeAd
            // Check if ad exists
            if (nativeAd == null) {
                return
            }

            // Unregister last ad
            nativeAd.unregisterView()
            // Setting up AdChoices view
            val adChoicesView =
                AdChoicesView(itemView.context, nativeAd, true)
            // Index 0 places the AdChoices view first inside its container, after the one an
            // earlier bind of this row added is taken out.
            ad_choices_container.removeAllViews()
            ad_choices_container.addView(adChoicesView, 0)
            nativeAdCallToAction.text = nativeAd.adCallToAction
            // INVISIBLE rather than GONE keeps the button's space, so the ad row's layout stays
            // the same with or without a call to action.
            nativeAdCallToAction.visibility =
                if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdTitle.text = nativeAd.advertiserName
            // Only these three views are passed to the ad SDK as clickable, so taps elsewhere in
            // the ad unit are not registered with it.
            var clickableViews: MutableList<View> = mutableListOf()
            clickableViews.add(nativeAdTitle)
            clickableViews.add(nativeAdCallToAction)
            clickableViews.add(adUnit)

            // Register the title, CTA button and ad unit to listen for clicks.
            nativeAd.registerViewForInteraction(
                ad_choices_container,
                nativeAdIcon,
                clickableViews
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_board, parent, false)
        return BoardViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.boards.size
    }

    /**
     * Listeners are replaced on every bind so each captures the board at this position, not one
     * from a recycled holder's earlier bind.
     */
    override fun onBindViewHolder(holder: BoardViewHolder, position: Int) {
        val board = boards[position]
        board.let {
            holder.apply {
                contentTextView.text = it.content
                overalLayout.setOnClickListener {
                    clickCallback(board)
                }
                reportImageView.setOnClickListener {
                    boardListener.report(board)
                }
                replyCountTextView.text = it.replyCount.toString()
                // isNullOrBlank treats null, empty and whitespace-only URLs alike and hides the
                // image.
                if (it.postImageUrl.isNullOrBlank()) {

                    contentImageView.visibility = View.GONE
                } else {
                    // override(600, 400) decodes the image at no more than 600 by 400 pixels, and
                    // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
                    Glide.with(itemView.context)
                        .setDefaultRequestOptions(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(600, 400)
                        )
                        .load(board.postImageUrl)
                        .into(contentImageView)
                    contentImageView.visibility = View.VISIBLE
                }
                usernameTextView.text = it.username.toString()
                // Holders are recycled, so the ad slot is shown for position 0 and explicitly
                // hidden everywhere else, or a holder that once held the ad would show it at
                // another position.
                if (position == 0) {
                    adUnit.visibility = View.VISIBLE
                    if (nativeAd != null) {
                        showAd(nativeAd)
                    }

                } else {
                    adUnit.visibility = View.GONE
                }

            }
        }
    }

    /**
     * Clearing isMoreLoading here lets the next scroll to the end request another page.
     */
    fun setData(sortedList: List<Board>) {
        this.boards.clear()
        isMoreLoading = false
        this.boards.addAll(sortedList)
        notifyDataSetChanged()

    }

    fun setRecyclerView(view: RecyclerView) {
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val visibleItemCount = recyclerView.childCount
                // The cast throws if the RecyclerView uses a layout manager that is not a
                // LinearLayoutManager.
                val lm = recyclerView.getLayoutManager() as LinearLayoutManager
                val totalItemCount = lm.getItemCount()
                val firstVisibleItem = lm.findFirstVisibleItemPosition()
                // Request the next page once the end of the list is visible
                if (isMoreLoading || totalItemCount - visibleItemCount > firstVisibleItem) {
                    return
                }
                // The flag is set before the callback so scroll events arriving while the request
                // runs do not call it again.
                isMoreLoading = true
                boardListener.loadMoreCallBack()
            }
        })
    }
}
