/*
 * Lists the Board posts that MainViewModel publishes as myBoards and offers a button to write a
 * new one. The view model is scoped to the activity. Tapping a row passes its Board in a bundle to
 * the viewer screen. The button sends logged-in users to the writing screen and others to login.
 * The observer is registered before getMyBoards is called, so the requested list reaches the
 * adapter, and an empty result shows the empty-state layout.
 */
package com.drameto.letter.nightletter.writing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drameto.letter.nightletter.MainViewModel
import com.drameto.letter.nightletter.R
import com.drameto.letter.nightletter.etc.service.RSSPullService

class MyWritingFragment : Fragment() {
    private val rssPullService: RSSPullService = RSSPullService()
    lateinit var mainViewModel: MainViewModel
    lateinit var myWritingAdapter: MyWritingAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_writinglist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            mainViewModel = ViewModelProviders.of(it).get(MainViewModel::class.java)
        }

        this.myWritingAdapter = MyWritingAdapter(view.context)
        requireView().findViewById<RecyclerView>(R.id.myWritingRecyclerView).adapter = myWritingAdapter
        myWritingAdapter.itemClickListener = { board ->
            val bundle = Bundle().apply {
                // The board is stored under "board" for the viewer destination. putSerializable
                // requires Board to be Serializable, and a null board is passed through as it is.
                putSerializable("board", board)
            }
            findNavController().navigate(
                    R.id.action_myWritingFragment_to_boardViewerFragment,
                    bundle
            )
        }

        // A null value is ignored, which leaves the previous rows and empty-state visibility in
        // place.
        mainViewModel.myBoards.observe(viewLifecycleOwner, { it ->
            if (it != null) {
                // An empty list clears the rows too, so a removed last post is not left listed.
                myWritingAdapter.setData(it)

                requireView().findViewById<LinearLayout>(R.id.emptyLayout).visibility =
                        if(it.isEmpty()){ View.VISIBLE } else{ View.GONE }
            }
        })


        requireView().findViewById<FloatingActionButton>(R.id.myWriteBoardFab)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        //글 작성 버튼 눌렀을 시 로그온 상태여야만 작성 가능.
                        //비 로그온 시 로그인 화면으로 이동.
                        if(mainViewModel.isLogon()) {
                            Navigation.findNavController(v)
                                    .navigate(R.id.action_myWritingFragment_to_writingFragment)
                        } else {
                            Navigation.findNavController(v)
                                    .navigate(R.id.action_myWritingFragment_to_loginFragment)
                        }
                    }
                })

        // This is requested on every view creation, after the observer above is registered, so a
        // fresh view asks for a new list rather than relying only on the cached value.
        mainViewModel.getMyBoards()

    }


}
