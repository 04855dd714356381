/*
 * Shows a scrolling list of videos for the contest query, using a VideoViewModel kept on the host
 * activity under the "contest" key. onViewCreated wires everything in one pass. It sets up the
 * RecyclerView and YoutubeViewAdapter, and adds observers that pass the view model's video list
 * and toast messages to the UI. Swipe refresh reshuffles the list, the load-more listener fetches
 * further pages, and tapping an item opens VideoDetailActivity. The first request is sent only
 * while the view model holds no videos, so a recreated view reuses what was already loaded.
 */
package com.drameto.letter.nightletter.videocollection.contest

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

class ContestFragment : Fragment() {

    /**
     * Scoped to the activity, so it outlives this fragment's view and keeps the loaded list when
     * the view is rebuilt.
     */
    private lateinit var viewModel: VideoViewModel
    private lateinit var adapter: YoutubeViewAdapter
    /**
     * Filled from R.string.contest_query in onViewCreated and sent only with the first request;
     * load-more calls pass just the key.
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
            // The "contest" key gives this screen its own instance on the activity, separate from
            // other fragments using VideoViewModel. If the fragment has no activity, viewModel
            // stays unset and the observe call below throws.
            viewModel = ViewModelProviders.of(it).get("contest", VideoViewModel::class.java)
        }

        query = getString(R.string.contest_query)

        // Tied to the view lifecycle, so the observer is dropped when the view is destroyed and
        // added again when it is recreated; LiveData then delivers its current value again.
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

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The spinner is cleared at once instead of when new data arrives, because
                    // shuffleVideos works on what the view model already holds.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    viewModel.shuffleVideos()
                }
            })

        viewModel.youtubeList.observe(viewLifecycleOwner, Observer {
            // Null values are skipped. Each non-null list hides the progress layout, clears the
            // adapter's loading flag so it can ask for the next page, and is passed to addAll.
            it?.let {
                requireView().findViewById<LinearLayout>(R.id.progressLayout3).visibility =
                    View.GONE
                adapter.setIsMoreLoading(false)
                adapter.addAll(it)
            }
        })

        // These categories load videos from a channel instead of a search query
        adapter.setOnLoadMoreListener(object : YoutubeViewAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                // This set of distinct values must match the set used for the first request below,
                // or later pages would come from a different source than the first page.
                if (getString(R.string.distinct) == "fishing"
                    || getString(R.string.distinct) == "golf"
                    || getString(R.string.distinct) == "danggu"
                    || getString(R.string.distinct) == "janggi"
                    || getString(R.string.distinct) == "baduk"
                ) {
                    viewModel.loadMoreChannel(getString(R.string.video_key))
                } else {
                    viewModel.loadMoreSearch(getString(R.string.video_key))
                }
            }
        })

        adapter.setItemClick(object : YoutubeViewAdapter.ItemClick {
            override fun itemClick(item: YoutubeListData.Item) {
                val intent = Intent(context, VideoDetailActivity::class.java)
                // The detail screen has to read the item back under this same "video" key.
                intent.putExtra("video", item)
                startActivity(intent)
            }

        })

        // True when the list is null or empty. Null gives null != false, which is true; an empty
        // list gives true != false, also true; a loaded list gives false and skips the request.
        if (viewModel.youtubeList.value?.isEmpty() != false
        ) {
            if (getString(R.string.distinct) == "fishing"
                || getString(R.string.distinct) == "golf"
                || getString(R.string.distinct) == "danggu"
                || getString(R.string.distinct) == "janggi"
                || getString(R.string.distinct) == "baduk"
            ) {
                viewModel.requestVideoChannel(getString(R.string.video_key), query)
            } else {
                viewModel.requestVideos(getString(R.string.video_key), query)
            }
        }
    }
}
