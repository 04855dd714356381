/*
 * Shows one board post with its text, optional image, bookmark toggle, replies, reply box and two
 * ads. The Board comes from the fragment arguments in onCreateView, and onViewCreated then wires
 * everything to the activity-scoped MainViewModel. Bookmark state, board detail, reply results and
 * writing results arrive through LiveData observers tied to the view lifecycle. setUpUi builds the
 * reply list and send button once detail arrives, and getReplyView's listener feeds isReplyOfReply
 * and replyToken back into the send path. isDetach, flipped by onAttach and onDetach, guards the
 * ad callbacks.
 */
package com.drameto.letter.nightletter.boarddetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.ads.InterstitialAd
import com.drameto.letter.nightletter.AdKey
import com.drameto.letter.nightletter.BaseFragment
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.PreviewActivity
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.Board
import com.drameto.letter.nightletter.board.data.BoardDetail
import com.drameto.letter.nightletter.board.data.FCMInfo
import com.drameto.letter.nightletter.etc.helper.SharedHelper

import kotlinx.android.synthetic.main.fragment_board_viewer.*

import com.drameto.letter.nightletter.etc.util.hideSoftKeyboard

class BoardViewerFragment : BaseFragment() {

    /**
     * Set from the "board" argument in onCreateView, before any other method reads it.
     */
    lateinit var board: Board
    lateinit var mainViewModel: MainViewModel
    /**
     * Holds the "type" argument, or stays empty if it is absent; "bookmark" skips the detail fetch
     * and makes bookmark removal close the screen.
     */
    var type : String = ""
    /**
     * Push token used as the FCMInfo target when a reply to a reply is sent; set by
     * writeReplyOfReply.
     */
    var replyToken: String? = ""

    /**
     * True between onDetach and the next onAttach; the native ad code checks it before touching
     * views.
     */
    var isDetach: Boolean = false
    /**
     * Set when the user taps reply on a reply item, and reset after each send, so only the next
     * send can target that reply's author.
     */
    var isReplyOfReply: Boolean = false

    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var nativeAd: NativeAd


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_board_viewer, container, false)

        // run is called even when "type" is missing, so board is always read; a null type only
        // leaves the field as it was.
        arguments?.getString("type").run {
            board = arguments?.getSerializable("board") as Board
            if (this != null) {
                type = this
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so the bookmark, detail and reply LiveData are shared with other
        // fragments of the same activity.
        activity?.let { mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java) }

        // Update "isBookmarked" status.
        mainViewModel.updateBookmarkBoardStatus(board.boardKey)

        // The board's own content is shown at once, while detail and replies load later.
        contentTextView.text = board.content

        // Each emission replaces the image and the click listener, so a tap always acts on the
        // latest bookmark state.
        mainViewModel.isBookmarkedBoard.observe(viewLifecycleOwner, Observer {
            it?.let { isBookmarked ->
                if (isBookmarked) {
                    bookmarkImageView.setImageResource(R.drawable.icon_bookmarked)
                    bookmarkImageView.setOnClickListener {
                        confirmMessagePopup("Do you want to remove bookmark?") {
                            mainViewModel.removeBookmarkBoard(board)
                            // When opened from the bookmark list, an unbookmarked board would no
                            // longer belong there, so the screen closes.
                            if (type=="bookmark") {
                                Navigation.findNavController(view).popBackStack()
                            }
                        }
                    }
                } else {
                    bookmarkImageView.setImageResource(R.drawable.icon_bookmark)
                    bookmarkImageView.setOnClickListener {
                        mainViewModel.bookmarkBoard(board)
                    }
                }
            }
        })

        // Get detail info of this board.
        if (type != "bookmark")
            // Bookmarked boards do not request detail here, but the observer below still renders
            // whatever boardDetailInfo emits.
            mainViewModel.getBoardDetailInfo(board.boardKey)

        mainViewModel.boardDetailInfo.observe(viewLifecycleOwner, Observer { boardDetail ->
            boardDetail?.let {
                setUpUi(it)
            }
        })

        // The interstitial is created in every case, so onBackPressed can query isLoaded; it is
        // only loaded when canShowAd(3) allows it.
        mInterstitialAd = InterstitialAd(view.context)
        mInterstitialAd.adUnitId = getString(R.string.admob_back_front_key)

        if (SharedHelper.canShowAd(3)) {
            mInterstitialAd.loadAd(AdKey.getAdRequest())
        }


        nativeAd = NativeAd(view.context, getString(R.string.facebook_native))
        nativeAd.setAdListener(object : NativeAdListener {
            override fun onError(ad: Ad?, adError: AdError?) {
                context?.let {
                    // Ad callbacks can arrive after onDetach, or while the view is destroyed on
                    // the back stack; the synthetic view lookups are then skipped or null.
                    if (!isDetach) {
                        // A failed native ad hides its whole container instead of leaving an empty
                        // box.
                        ad_unit2?.visibility = View.GONE
                    }
                }
            }

            override fun onMediaDownloaded(ad: Ad?) {

            }

            override fun onLoggingImpression(ad: Ad?) {

            }

            // The listener's ad is the same nativeAd, so inflateAd fills the views from it.
            override fun onAdLoaded(ad: Ad?) {
                (ad as NativeAd).inflateAd()
            }

            override fun onAdClicked(ad: Ad?) {

            }
        })

        nativeAd.loadAd()

        // Hides the keyboard before popping so it does not stay open over the previous screen.
        cancelTextView2.setOnClickListener {
            hideSoftKeyboard(replyEditText)
            Navigation.findNavController(it).popBackStack()
        }

        mainViewModel.onSuccessReply.observe(viewLifecycleOwner, Observer {
            // A reply sent from this screen is appended at the bottom, after the loaded replies,
            // so the view then scrolls down to show it.
            replyLayout.addView(getReplyView(it.replyKey ?: "", it))
            fullScrollDown()
        })

        // A true value closes this screen; it is observed here alongside removeBoard's flow in
        // clickRemoveBoard.
        mainViewModel.onSuccessWriting.observe(viewLifecycleOwner, Observer {
            if (it)
                findNavController().popBackStack()
        })


        val postedImageInfo = board.postImageUrl

        // A null or blank URL hides the image view, so no empty space is left for it.
        if (postedImageInfo.isNullOrBlank()) {
            postedImageView2.visibility = View.GONE
        } else {
            postedImageView2.visibility = View.VISIBLE

            // The image is cached on disk and requested at 600 by 400 pixels rather than full
            // size.
            Glide.with(view)
                    .setDefaultRequestOptions(RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(600, 400))
                    .load(postedImageInfo)
                    .into(postedImageView2)

            // The full image opens in PreviewActivity, which receives the same URL under the "url"
            // extra.
            postedImageView2.setOnClickListener {
                val intent = Intent(it.context, PreviewActivity::class.java)
                intent.putExtra("url", postedImageInfo)
                startActivity(intent)
            }
        }

    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        isDetach = false


    }

    override fun onDetach() {
        super.onDetach()
        isDetach = true
    }

    /**
     * Runs when the native ad has loaded; the context and isDetach checks skip all view work if
     * the fragment has left.
     */
    private fun NativeAd.inflateAd() {
        context?.let {
            if (!isDetach) {
                // Clears any earlier registration so the ad is registered only to the views set up
                // below.
                unregisterView()

                // The AdChoices icon goes at index 0 of its container, ahead of any existing
                // children.
                val adChoicesView = AdChoicesView(context, this, true)
                ad_choices_container2?.addView(adChoicesView, 0)

                native_ad_title2?.text = advertiserName

                native_ad_body2?.text = adBodyText

                native_ad_social_context2?.text = adSocialContext

                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when there is no call to action.
                native_ad_call_to_action2?.visibility = if (hasCallToAction()) View.VISIBLE else View.INVISIBLE

                native_ad_call_to_action2?.text = adCallToAction


                val clickableViews = ArrayList<View>()
                clickableViews.add(native_ad_title2)
                clickableViews.add(native_ad_media)
                clickableViews.add(native_ad_call_to_action2)

                // Only the title, media and call-to-action views count as clicks; the icon is
                // passed separately.
                registerViewForInteraction(ad_unit2, native_ad_media, native_ad_icon2, clickableViews)

                ad_unit2?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both branches pop the back stack; the only difference is that a loaded interstitial is shown
     * first.
     */
    fun onBackPressed() {
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
            findNavController().popBackStack()
        } else {
            findNavController().popBackStack()
        }
    }

    fun fullScrollDown() {
        // The scroll is delayed 500 ms so the newly added reply view is laid out before scrolling.
        // Otherwise fullScroll would stop short of it. The view is gone if the user left by then.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                replyScrollView?.fullScroll(View.FOCUS_DOWN)
            }
        }, 500)
    }

    /**
     * To check this board is my board(same uuid to mine). If it is, I can remove it.
     */
    private fun clickRemoveBoard(uuid: String?) {
        // Kotlin == compares with equals, so the remove button appears only when the author uuid
        // equals the stored user id.
        val sharedUuid = SharedHelper.userId
        if (uuid == sharedUuid) {
            removeImageView.visibility = View.VISIBLE

            removeImageView.setOnClickListener {
                // The dialog cannot be dismissed by tapping outside, so the user must pick cancel
                // or remove.
                MaterialDialog(context!!)
                        .message(text = getString(R.string.dialog_remove_post_content))
                        .negativeButton(text = getString(R.string.title_board_cancel))
                        .positiveButton(text = getString(R.string.dialog_remove_post_positive)) {
                            mainViewModel.removeBoard(board)
                        }
                        .cancelable(false)
                        .show()
            }
        } else {
            removeImageView.visibility = View.GONE
        }
    }

    /**
     * Builds one reply row and gives it a listener that either prepares a reply to that reply or
     * deletes it.
     */
    private fun getReplyView(replyKey: String, replyInfo: BoardDetail.ReplyInfo): ReplyItemView {
        return ReplyItemView(context!!).apply {
            this.replyKey = replyKey
            setReplyInfo(replyInfo)

            replyItemViewListener = object : ReplyItemView.ReplyItemViewListener {
                override fun writeReplyOfReply(token: String?) {
                    // The field is cleared and filled with "@username ", and the cursor is moved
                    // to the end so typing continues after the mention.
                    replyEditText.text.clear()
                    replyEditText.setText("@" + replyInfo.replyUsername + " ")
                    replyEditText.setSelection(replyEditText.text.length)
                    isReplyOfReply = true
                    replyToken = token
                }

                override fun removeReply(replyItemView: ReplyItemView) {
                    confirmMessagePopup("Do you want to remove this reply?") {
                        // Removes this row itself, via this@apply, not the view passed in, and
                        // only after the user confirms.
                        replyLayout.removeView(this@apply)
                        // The board key is stored through SharedHelper before the view model is
                        // asked to remove the reply.
                        SharedHelper.setReportBoardKey(board.boardKey)
                        mainViewModel.removeReply(replyInfo.replyKey)
                    }
                }
            }
        }
    }

    /**
     * Runs on each boardDetailInfo emission; it sets the remove button from the author uuid,
     * appends the replies, and rebinds the send button to this detail.
     */
    private fun setUpUi(boardDetail: BoardDetail) {

        clickRemoveBoard(boardDetail.authorUuid)

        val replyCollections = boardDetail.replyInfoMap?.values
        if (replyCollections != null) {
            for (replyInfo in replyCollections) {
                // Replies are appended in the map's iteration order, oldest first.
                replyLayout.addView(getReplyView(replyInfo.replyKey ?: "", replyInfo))
            }
        }

        sendTextView.setOnClickListener {
            // Texts under five characters are rejected: "ok!!" (length 4) shows the toast, while
            // "hello" (length 5) passes; an all-space text is caught by isBlank.
            if (replyEditText.text.toString().isBlank() || replyEditText.text.length < 5) {
                Toast.makeText(context, getString(R.string.toast_reply_limit), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // A logged-out user is sent to the login screen and the typed text is kept.
            if (!mainViewModel.isLogon()) {
                Navigation.findNavController(it).navigate(R.id.loginFragment)
                return@setOnClickListener
            }

            // A reply to a reply notifies the replied user; otherwise the board's author is notified.
            if (replyEditText.text.contains("@") && isReplyOfReply) {
                // Both conditions must hold: if the user deletes the "@" mention, the reply falls
                // back to notifying the board's author.
                mainViewModel.reply(boardDetail.boardKey,
                        replyEditText.text.toString(),
                        FCMInfo(
                                to = replyToken,
                                data = FCMInfo.Data(title = getString(R.string.message_reply_of_reply),
                                        content = getString(R.string.message_reply_contents),
                                        boardKey = board.boardKey,
                                        isReply = "true")))
            } else {
                mainViewModel.reply(boardDetail.boardKey,
                        replyEditText.text.toString(),
                        FCMInfo(
                                to = boardDetail.authorToken,
                                data = FCMInfo.Data(title = getString(R.string.message_reply),
                                        content = getString(R.string.message_reply_contents),
                                        boardKey = board.boardKey,
                                        isReply = "true")))
            }

            // The field is cleared only after reply has read its text, and the next reply goes to
            // the author unless another reply is answered.
            replyEditText.setText("")
            // Reset together with the text, so a stale token cannot be reused by a later plain
            // reply.
            isReplyOfReply = false
            hideSoftKeyboard(replyEditText)
        }
    }
}
