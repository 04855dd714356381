/*
 * Adapts a list of Board posts to rows that show each post's content and report taps through
 * itemClickListener. setData replaces the held list wholesale and redraws every row.
 */
package com.drameto.letter.nightletter.writing

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.janggi.gosu.R
import com.drameto.letter.nightletter.board.data.Board

class MyWritingAdapter(val context: Context) :
        RecyclerView.Adapter<MyWritingAdapter.MyWritingViewHolder>() {

    var itemClickListener: ((Board?) -> Unit)? = null

    /**
     * The adapter owns this list; setData copies elements into it, so later changes to the
     * caller's list do not affect the rows.
     */
    var myWritings: ArrayList<Board> = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyWritingViewHolder {
        return MyWritingViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return myWritings.size
    }

    override fun onBindViewHolder(holder: MyWritingViewHolder, position: Int) {
        holder.bindTo(myWritings[position])
    }

    fun setData(sortedList: List<Board>) {
        this.myWritings.clear()
        this.myWritings.addAll(sortedList)
        this.notifyDataSetChanged()
    }

    inner class MyWritingViewHolder(viewGroup: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(viewGroup.context)
                    .inflate(com.drameto.letter.nightletter.R.layout.item_mywriting, viewGroup, false)
    ) {
        val contentTextView = itemView.findViewById<TextView>(R.id.contentTextView)
        var boardInfo: Board? = null

        fun bindTo(board: Board?) {
            this.boardInfo = board
            contentTextView.setText(boardInfo?.content)

            // The listener is set on every bind and itemClickListener is read at tap time, so a
            // recycled row reports its current board, and a listener assigned after binding still
            // fires.
            itemView.setOnClickListener { itemClickListener?.invoke(board) }
        }
    }

}
