/*
 * Shows a scrolling list of videos from an activity-scoped VideoViewModel and opens a detail
 * screen for the tapped one. The view model is fetched under the key "videoSecond", so it outlives
 * this fragment's view and stays apart from other VideoViewModel instances in the same activity.
 * Lists that the view model publishes are appended to the adapter, the adapter calls back for the
 * next page, and swipe-to-refresh reorders the loaded items through shuffleVideos.
 * R.string.video2_type picks which request and load-more calls are used.
 */
package com.drameto.letter.nightletter.videocollection.videosecond

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.video.VideoViewModel
import com.drameto.letter.nightletter.video.YoutubeListData
import com.drameto.letter.nightletter.video.YoutubeViewAdapter
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity

class VideoSecondFragment : Fragment() {
    private lateinit var viewModel: VideoViewModel
    /**
     * Search text read from resources in onViewCreated and passed only to the first request.
     */
    private var query = ""
    private lateinit var adapter: YoutubeViewAdapter
    lateinit var youtubeKey: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        activity?.let { viewModel = ViewModelProviders.of(it).get("videoSecond", VideoViewModel::class.java) }
        query = getString(R.string.video2_query)

        viewModel.toast.observe(viewLifecycleOwner, { it ->
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).layoutManager = linearLayoutManager
        youtubeKey = getString(R.string.video_key)
        adapter = YoutubeViewAdapter(context!!)
        adapter.setLinearLayoutManager(linearLayoutManager)
        adapter.setRecyclerView(requireView().findViewById<RecyclerView>(R.id.videoRecyclerView))
        requireView().findViewById<RecyclerView>(R.id.videoRecyclerView).adapter = adapter

        // LiveData hands its current value to a newly registered observer, so after the view is
        // recreated the cached list refills the fresh adapter. Each non-null list is appended, not
        // swapped in.
        viewModel.youtubeList.observe(viewLifecycleOwner, { it ->
            if (it != null) {
                requireView().findViewById<LinearLayout>(R.id.progressLayout3).visibility =
                    View.GONE
                // Clearing the loading flag lets the adapter fire onLoadMore again for the next
                // page.
                adapter.setIsMoreLoading(false)
                adapter.addAll(it)

            }
        })

        adapter.setOnLoadMoreListener(object : YoutubeViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // Only the "query" type uses search paging; every other type goes to
                // loadMoreChannel.
                if(getString(R.string.video2_type) == "query"){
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
                    // The spinner is stopped at once, so a refresh only reorders items already
                    // held rather than waiting on a fetch.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    viewModel.shuffleVideos()
                }
            })

        //최초 요청.
        if (viewModel.youtubeList.value.isNullOrEmpty()) {
            // Runs only when nothing is loaded yet, such as on first open; a returning view with a
            // non-empty list skips it. Types other than "channel" and "query" fall through to
            // requestVideoUser.
            if (getString(R.string.video2_type) == "channel") {
                viewModel.requestVideoChannel(getString(R.string.video_key), query)
            } else if (getString(R.string.video2_type) == "query"){
                viewModel.requestVideos(getString(R.string.video_key), query)
            }else {
                viewModel.requestVideoUser(getString(R.string.video_key), query)
            }
        }


    }

}
