/*
 * Shows one video passed as the serialized "video" extra, with its title, a bookmark toggle, a
 * share action and a list of comments. onCreate must read the video item before the title,
 * bookmark state and comment request use it. Comments flow from VideoViewModel's commentsList
 * LiveData into the nested ReplyAdapter, and its toast LiveData surfaces messages. An interstitial
 * ad is loaded only when SharedHelper.canShowAd(3) allows it, and onBackPressed shows that ad
 * before finishing.
 */
package com.drameto.letter.nightletter.video.youtube

import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.drameto.letter.nightletter.AdKey
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.bookmark.BookmarkDTO
import com.drameto.letter.nightletter.etc.helper.SharedHelper
import com.drameto.letter.nightletter.video.VideoViewModel
import com.drameto.letter.nightletter.video.YoutubeListData
import android.os.Bundle
import android.content.Context

class VideoDetailActivity: AppCompatActivity(), YouTubePlayer.OnInitializedListener {

    /**
     * Created on first use in onCreate; it keeps the context that Glide needs while binding rows.
     */
    val replyAdapter: ReplyAdapter by lazy { ReplyAdapter(this) }
    private var youTubePlayerFragment: YouTubePlayerSupportFragment? = null
    lateinit var videoViewModel: VideoViewModel
    private lateinit var player: YouTubePlayer
    private lateinit var mInterstitialAd : InterstitialAd
    lateinit var item : YoutubeListData.Item
    /**
     * Records whether the current video is in the bookmark store; checkBookMarked refreshes it,
     * and the bookmark click handler reads it to choose between adding and removing.
     */
    var isBookmarked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)

        findViewById<RecyclerView>(R.id.commentRecyclerView).run {
            adapter = replyAdapter
        }

        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)

        // The cast is to a nullable type, so a missing fragment gives null and the later
        // initialize call is skipped.
        youTubePlayerFragment = supportFragmentManager.findFragmentById(R.id.videoPlayerView) as YouTubePlayerSupportFragment?

        val videoData = intent?.getSerializableExtra("video")
        // Only an item of the expected type is accepted; every later use of item in this activity
        // depends on this assignment.
        if(videoData is YoutubeListData.Item) {
            item = videoData
        }

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.admob_back_front_key)

        // When the load is skipped, isLoaded stays false in onBackPressed and back navigation
        // proceeds normally.
        if(SharedHelper.canShowAd(3)) {
            mInterstitialAd.loadAd(AdKey.getAdRequest())
        }

        // Initialization is asynchronous; the result arrives in onInitializationSuccess or
        // onInitializationFailure.
        youTubePlayerFragment?.initialize(getString(R.string.video_key), this)

        findViewById<TextView>(R.id.videoTitle).text = item.snippet.title
        val thumbnailUrl = item.snippet?.thumbnails?.high?.url

        checkBookMarked()

        // Adds or removes the bookmark, then re-reads the store so that isBookmarked and the icon
        // match what was saved.
        findViewById<ImageView>(R.id.bookmarkImageView).setOnClickListener {
            if(isBookmarked) {
                removeBookmarkVideo(item)
            } else {
                bookmarkVideo(item)
            }
            checkBookMarked()
        }

        findViewById<ImageView>(R.id.shareImageView).setOnClickListener {
            val shareText = "https://www.youtube.com/watch?v=${item.id.videoId}"
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, shareText)
            Intent.createChooser(intent,"Share").run {
                startActivity(this)
            }
        }

        // Observers follow this activity's lifecycle; each new list replaces the adapter's
        // contents.
        videoViewModel.commentsList.observe(this, Observer {
            replyAdapter.setData(it)
        })

        videoViewModel.toast.observe(this, Observer {
            Toast.makeText(this,it,Toast.LENGTH_SHORT).show()
        })

        val videoItemData = item.id.videoId
        val videoKey = getString(R.string.video_key)
        // The same key string resource that initializes the player is passed to the comment
        // request.
        videoViewModel.getComments(videoItemData,videoKey)

    }

    /**
     * A video counts as bookmarked when SharedHelper.bookmarkDTO returns a non-null entry for its
     * id; the icon is switched to match.
     */
    private fun checkBookMarked() {
        isBookmarked = SharedHelper.bookmarkDTO.get(item.id.videoId) != null
        findViewById<ImageView>(R.id.bookmarkImageView).setImageResource(if(isBookmarked) R.drawable.icon_bookmarked else R.drawable.icon_bookmark)
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider?,
        player: YouTubePlayer?,
        wasRestored: Boolean
    ) {
        this.player = player!!

        // A restored player resumes; a fresh one loads the current item's video id.
        if (wasRestored) {
            this.player.play()
        } else {
            this.player.loadVideo(item.id?.videoId)
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider?,
        result: YouTubeInitializationResult?
    ) {
        Toast.makeText(this,getString(R.string.fail_load_home_api),Toast.LENGTH_SHORT).show()
    }

    override fun onBackPressed() {
        // When an ad is ready, back shows it and the activity finishes once the ad closes;
        // otherwise the default back behaviour runs.
        if(mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            mInterstitialAd.adListener = object : AdListener() {
                override fun onAdClosed() {
                    finish()
                }
            }
        }else
            super.onBackPressed()
    }

    class ReplyAdapter(val context: Context) : RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder>() {

        var replies: ArrayList<YoutubeCommendData.Item> = arrayListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReplyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_youtube_reply, parent, false)
            return ReplyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return replies.size
        }

        /**
         * Binds the top-level comment of each thread. The author's avatar is loaded through Glide
         * and cropped to a circle, and the display text is parsed as HTML.
         */
        override fun onBindViewHolder(holder: ReplyViewHolder, position: Int) {
            with(replies[position]) {
                snippet.topLevelComment.snippet.run {
                    Glide.with(context)
                        .load(authorProfileImageUrl)
                        .apply(RequestOptions().circleCrop())
                        .into(holder.replyAuthorImageView)
                    holder.replyContentTextView.text =
                        getHtmlSpan(textDisplay)
                }
            }
        }

        /**
         * Uses the compact HTML mode on Android N and later, and the single-argument form on
         * earlier versions.
         */
        fun getHtmlSpan(htmlText: String): Spanned?{
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(htmlText,Html.FROM_HTML_MODE_COMPACT)
            } else{
                Html.fromHtml(htmlText)
            }
        }

        /**
         * Both views are looked up once, when the holder is created, so that binding does not
         * repeat the lookups.
         */
        class ReplyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            val replyContentTextView = itemView.findViewById<TextView>(R.id.replyContentTextView)
            val replyAuthorImageView = itemView.findViewById<ImageView>(R.id.replyAuthorImageView)
        }

       /**
        * Clears and refills the list, then redraws every row, so the adapter shows exactly the
        * given list in its order.
        */
       fun setData(sortedList: List<YoutubeCommendData.Item>) {
            replies.clear()
            replies.addAll(sortedList)
            notifyDataSetChanged()
        }
    }

    /**
     * Stores the item through SharedHelper.bookmarkDTO and confirms with a toast; the click
     * handler then refreshes the icon.
     */
    fun bookmarkVideo(videoItem: YoutubeListData.Item) {
        SharedHelper.bookmarkDTO(videoItem)
        Toast.makeText(this,"bookmarked",Toast.LENGTH_SHORT).show()
    }

    /**
     * Removal wraps the item in a BookmarkDTO of type "video", whereas adding passes the item
     * directly.
     */
    fun removeBookmarkVideo(videoItem: YoutubeListData.Item) {
        SharedHelper.removeBookmarkDTO(BookmarkDTO("video", video = videoItem))
        Toast.makeText(this,"bookmark removed",Toast.LENGTH_SHORT).show()
    }

}
