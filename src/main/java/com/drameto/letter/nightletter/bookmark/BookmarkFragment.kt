/*
 * Shows bookmarks from the activity-scoped MainViewModel and opens one when tapped. onViewCreated
 * wires the view model, adapter, back button and click handling, and observes the bookmark
 * LiveData. onResume then asks the view model to load bookmarks, so the list refreshes each time
 * the screen returns. Board bookmarks open in the board viewer via navigation; video bookmarks
 * start VideoDetailActivity.
 */
package com.drameto.letter.nightletter.bookmark

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.video.youtube.VideoDetailActivity

class BookmarkFragment : Fragment() {
    lateinit var mainViewModel : MainViewModel
    lateinit var bookmarkAdapter : BookmarkAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_bookmark, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this view model instance is shared with anything else using
        // the same activity scope.
        activity?.let {
            mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }

        bookmarkAdapter = BookmarkAdapter(view.context)
        requireView().findViewById<RecyclerView>(R.id.myBookmarkRecyclerView).adapter = bookmarkAdapter
        // Tied to the view lifecycle so updates stop once the view is destroyed; a null value is
        // ignored and an empty list shows the empty layout.
        mainViewModel.bookmark.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<LinearLayout>(R.id.bookmarkEmptyLayout).visibility = if(it.isEmpty()) View.VISIBLE else View.GONE
                // A copy is passed because setData reverses its argument in place.
                bookmarkAdapter.setData(it.toMutableList())
            }
        })

        requireView().findViewById<ImageView>(R.id.backImageView).setOnClickListener {
            Navigation.findNavController(it).popBackStack()
        }

        bookmarkAdapter.itemClickListener = { bookmark ->
            if(bookmark != null) {
                if (bookmark.type == "board") {
                    val bundle = Bundle()
                    bundle.putSerializable("board", bookmark.board)
                    bundle.putString("type", "bookmark")
                    Navigation.findNavController(view).navigate(R.id.action_bookmarkFragment_to_boardViewerFragment, bundle)
                }

                if (bookmark.type == "video") {
                    startActivity(Intent(context, VideoDetailActivity::class.java).also {
                        it.putExtra("video", bookmark.video)
                    })
                }
            }
        }
    }

    /**
     * Runs after onViewCreated, so mainViewModel is set by then; loaded results arrive through the
     * observer above.
     */
    override fun onResume() {
        super.onResume()
        mainViewModel.loadBookmark()
    }
}
