/*
 * Shows the board list in a RecyclerView fed by the allBoards LiveData of the activity-scoped
 * MainViewModel, and turns adapter callbacks into navigation or view-model calls. A row click
 * opens the viewer with the clicked Board, a report asks for confirmation first, and the load-more
 * callback asks the view model for more boards. The write button leads to the writing or login
 * screen depending on login state. A native banner ad is loaded and handed to the adapter once it
 * arrives, and every resume refetches the boards.
 */
package com.drameto.letter.nightletter.board

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drameto.letter.nightletter.BaseFragment
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.board.data.Board

class BoardFragment : BaseFragment(){

    lateinit var mainViewModel: MainViewModel
    private lateinit var adapter: BoardAdapter
    lateinit var nativeBannerAd: NativeBannerAd

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_board, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val writeBoardFab = view.findViewById<FloatingActionButton>(R.id.writeBoardFab)

        // Scoping the ViewModel to the activity means other fragments of the same activity get
        // this same instance and its data.
        activity?.run {
            mainViewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        }
        // LiveData delivers values only once the view is started, which is after this method
        // returns, so adapter is assigned before onChanged runs.
        mainViewModel.allBoards.observe(viewLifecycleOwner, object : Observer<List<Board>> {
            override fun onChanged(t: List<Board>?) {
                // A null list is ignored, so the adapter keeps showing its previous data.
                t?.apply {
                    adapter.setData(this)
                }
            }
        })

        adapter = BoardAdapter(view.context, {
            val bundle = Bundle().apply {
                // The destination reads the clicked board under the key "board".
                putSerializable("board", it)
            }
            Navigation.findNavController(view).navigate(R.id.action_boardFragment_to_boardViewerFragment, bundle)
        })
        adapter.boardListener = object : BoardAdapter.BoardListener{

            override fun report(board: Board) {
                // Nothing is sent here: the report call is wrapped in a lambda and handed to
                // confirmMessagePopup together with the question asking whether to really report.
                confirmMessagePopup("정말 신고하시겠습니까?",{mainViewModel.report(board)})
            }

            override fun loadMoreCallBack() {
                mainViewModel.loadBoardMore()
            }

        }

        requireView().findViewById<RecyclerView>(R.id.boardRecyclerView).adapter = adapter

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.boardRecyclerView)
        adapter.setRecyclerView(recyclerView)
        
        // 게시판 글 작성
        writeBoardFab.setOnClickListener {
            // The else branch covers false, so a user who is not logged on goes to the login
            // screen instead of the writing screen.
            when(mainViewModel.isLogon()){
                true ->
                    Navigation.findNavController(it).navigate(R.id.action_boardFragment_to_writingFragment)
                else ->
                    Navigation.findNavController(it).navigate(R.id.action_boardFragment_to_loginFragment)
            }
        }

        nativeBannerAd = NativeBannerAd(view.context, getString(R.string.facebook_banner))
        nativeBannerAd.loadAd()
        nativeBannerAd.adListener = object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {

            }

            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onLoggingImpression(ad: Ad?) {
            }

            override fun onError(ad: Ad?, error: AdError?) {
            }

            override fun onAdLoaded(ad: Ad?) {
                // This listener is registered only on nativeBannerAd, so the loaded ad is cast
                // back to that type.
                val nativeAd = ad as NativeBannerAd
                adapter.nativeAd = nativeAd
                // A full refresh lets rows that are already bound pick up the newly set ad.
                adapter.notifyDataSetChanged()
            }
        }


    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the viewer or writing screen, so
        // the list is reloaded each time.
        mainViewModel.getBoards()
    }



}
