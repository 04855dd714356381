/*
 * A search screen for YouTube videos, with a search bar, a row of preset keyword chips and a paged
 * result list. It shares a VideoViewModel held by the host activity under the key "search". The
 * search bar's action, the search icon and each chip all send the query through searchQuery to
 * requestVideos. The adapter's load-more callback asks the view model for the next page, and both
 * its result list and its toast text come back through LiveData observers. Tapping a result opens
 * VideoDetailActivity with that item.
 */
package com.drameto.letter.nightletter.video

import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.drameto.letter.nightletter.BuildConfig
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.util.InputmethodUtil
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity
import kotlinx.android.synthetic.main.fragment_video_search.*
import com.drameto.letter.nightletter.etc.util.hideSoftKeyboard

/**
 * A simple [Fragment] subclass.
 */
class VideoSearchFragment : Fragment() {

    /**
     * Read from a string resource in onViewCreated and passed with every new search.
     */
    lateinit var youtubeKey: String
    private lateinit var viewModel: VideoViewModel
    private var query = ""
    /**
     * Replaced by BuildConfig.KEYWORD_ARRAY; each entry becomes one clickable chip.
     */
    private var keywords = arrayOf("")
    private lateinit var adapter: YoutubeViewAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            // Needs an attached activity; if activity is null, viewModel stays unset and the
            // observe call below throws.
            viewModel = ViewModelProviders.of(it).get("search", VideoViewModel::class.java)
        }

        keywords = BuildConfig.KEYWORD_ARRAY
        // Observing with viewLifecycleOwner stops toast delivery once the fragment's view is
        // destroyed.
        viewModel.toast.observe(viewLifecycleOwner, Observer { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() })

        val linearLayoutManager = LinearLayoutManager(context)
        videoRecyclerView.layoutManager = linearLayoutManager
        youtubeKey = getString(R.string.video_key)

        // context!! throws if the fragment is detached when this runs.
        adapter = YoutubeViewAdapter(context!!)
        adapter.setLinearLayoutManager(linearLayoutManager)
        adapter.setRecyclerView(videoRecyclerView)
        videoRecyclerView.adapter = adapter
        // Each emitted list, the whole list held so far, replaces the shown one; clearing the
        // loading flag first lets the adapter request the next page again.
        viewModel.youtubeList.observe(viewLifecycleOwner, Observer { list:List<YoutubeListData.Item>? ->
            list?.let {
                videoRecyclerView.visibility = View.VISIBLE
                emptyLayout.visibility = View.GONE
                adapter.setIsMoreLoading(false)
                adapter.addAll(it)

            }
        })
        // Chips are added to flexBoxLayout in array order.
        keywords.forEach {
            addKeyword(it)
        }

        // Only the IME search action is consumed; returning false leaves other actions to default
        // handling.
        searchBar.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputmethodUtil.hideKeyboard(activity)
                searchQuery(searchBar.text.toString())
                true
            } else {
                false
            }
        }

        adapter.setOnLoadMoreListener(object : YoutubeViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Re-reads the same string resource instead of using youtubeKey; the value is the
                // same.
                viewModel.loadMoreSearch(getString(R.string.video_key))
            }

        })

        adapter.setItemClick(object : YoutubeViewAdapter.ItemClick {
            override fun itemClick(item: YoutubeListData.Item) {
                val intent = Intent(context, VideoDetailActivity::class.java).apply {
                    // The item goes into the Intent as an extra, so YoutubeListData.Item must be
                    // Serializable or Parcelable for this call to compile.
                    putExtra("video", item)
                }

                startActivity(intent)
            }
        })


        searchImageView.setOnClickListener {
            searchQuery(searchBar.text.toString())
            InputmethodUtil.hideKeyboard(activity)
        }
    }

    /**
     * Divides by the system display density and truncates; at density 2.0, 25 px gives 12 dp.
     */
    fun getDp(px: Int): Int {
        val dm = Resources.getSystem()
        return (px / dm.displayMetrics.density).toInt()
    }

    /**
     * Multiplies and truncates; at density 2.75, 10 dp gives 27 px rather than 27.5.
     */
    fun getPx(dp: Int): Int {
        val dm = Resources.getSystem()
        return (dp * dm.displayMetrics.density).toInt()
    }

    private fun addKeyword(keyword: String) {
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textView.layoutParams = layoutParams.apply {
            // Margins and padding are raw pixels, not dp, so chip spacing shrinks on denser
            // screens.
            setMargins(6, 6, 6, 6)
        }

        textView.background = ContextCompat.getDrawable(context!!, R.drawable.rounded_corners_keyword)
        textView.setPadding(20, 10, 20, 10)
        textView.text = keyword
        textView.textSize = 12.0f
        textView.setTextColor(ContextCompat.getColor(context!!, R.color.white))
        textView.typeface = Typeface.DEFAULT_BOLD

        textView.setOnClickListener {
            InputmethodUtil.hideKeyboard(activity)
            // Filling the bar first keeps the visible text in step with the query being searched.
            searchBar.setText(keyword)
            searchQuery(keyword)
        }


        flexBoxLayout.addView(textView)
    }

    private fun searchQuery(query: String) {
        viewModel.requestVideos(youtubeKey, query)
        // Hides the keyboard on every search path, even where the caller has already done so.
        searchBar.hideSoftKeyboard()
    }
}
