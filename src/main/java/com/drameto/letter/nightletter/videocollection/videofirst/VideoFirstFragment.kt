/*
 * Shows a scrolling video list for the first video tab, using a VideoViewModel kept on the host
 * activity under the "videoFirst" key. onViewCreated sets up the RecyclerView with a
 * YoutubeViewAdapter and passes the view model's list and toast LiveData to the adapter and to
 * Toast. Swipe refresh becomes a shuffle, and tapping an item opens VideoDetailActivity.
 * R.string.video1_type picks the source as channel, query or user, and the first request is made
 * only while no videos are loaded.
 */
package com.drameto.letter.nightletter.videocollection.videofirst

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.video.VideoViewModel
import com.drameto.letter.nightletter.video.YoutubeListData
import com.drameto.letter.nightletter.video.YoutubeViewAdapter
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity

class VideoFirstFragment : Fragment() {

    /**
     * Shared through the activity, so the list survives when this fragment's view is rebuilt.
     */
    private lateinit var viewModel: VideoViewModel
    private lateinit var adapter: YoutubeViewAdapter
    /**
     * Set from R.string.video1_query and used only by the first request.
     */
    private var query = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            // The "videoFirst" key keeps this tab's list apart from other screens' VideoViewModel
            // instances. Without an activity, viewModel stays unset and the next access throws.
            viewModel = ViewModelProviders.of(it).get("videoFirst", VideoViewModel::class.java)
        }

        query = getString(R.string.video1_query)

        viewModel.toast.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).layoutManager =
            linearLayoutManager
        // Throws if the fragment is not attached to a context.
        adapter = YoutubeViewAdapter(context!!)
        adapter.setLinearLayoutManager(linearLayoutManager)
        adapter.setRecyclerView(requireView().findViewById(R.id.videoRecyclerView))
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).adapter = adapter

        // Re-observing after the view is recreated delivers the cached list again. Null values are
        // ignored; a list hides the progress layout and clears the loading flag so paging can
        // continue.
        viewModel.youtubeList.observe(viewLifecycleOwner, Observer {
            it?.let {
                requireView().findViewById<LinearLayout>(R.id.progressLayout3).visibility =
                    View.GONE
                adapter.setIsMoreLoading(false)
                adapter.addAll(it)
            }
        })

        adapter.setOnLoadMoreListener(object : YoutubeViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Only "query" pages through search. Every other type pages through
                // loadMoreChannel, including a type that started with requestVideoUser.
                if (getString(R.string.video1_type) == "query") {
                    viewModel.loadMoreSearch(getString(R.string.video_key))
                } else {
                    viewModel.loadMoreChannel(getString(R.string.video_key))
                }
            }
        })

        adapter.setItemClick(object : YoutubeViewAdapter.ItemClick {
            override fun itemClick(item: YoutubeListData.Item) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("video", item)
                startActivity(intent)
            }

        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The spinner is dismissed at once, because the shuffle reorders data the view
                    // model already has.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    viewModel.shuffleVideos()
                }
            })

        // True for a null or empty list: null != false and true != false both hold. A non-empty
        // list gives false, so a rebuilt view does not request again.
        if (viewModel.youtubeList.value?.isEmpty() != false
        ) {
            // For example, "channel" calls requestVideoChannel, "query" calls requestVideos, and
            // any other value falls through to requestVideoUser.
            if (getString(R.string.video1_type) == "channel") {
                viewModel.requestVideoChannel(getString(R.string.video_key), query)
            } else if (getString(R.string.video1_type) == "query") {
                viewModel.requestVideos(getString(R.string.video_key), query)
            } else {
                viewModel.requestVideoUser(getString(R.string.video_key), query)
            }
        }
    }
}
