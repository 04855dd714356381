/*
 * Overrides setContentView(int) so the inflated layout becomes the child of a new SwipeBackLayout,
 * which is set as the real content; a completed swipe finishes the activity with no exit
 * animation.
 */
package com.drameto.letter.nightletter.firstscreen

import androidx.appcompat.app.AppCompatActivity

/**
 * An activity whose content sits in a SwipeBackLayout: swiping it away from the drag edge (top by
 * default) closes the activity.
 */
open class SwipeDownActivity : AppCompatActivity() {
    private lateinit var swipeBackLayout: SwipeBackLayout

    override fun setContentView(layoutResID: Int) {
        swipeBackLayout = SwipeBackLayout(this).apply {
            onSwipeBack = {
                finish()
                overridePendingTransition(0, 0)
            }
        }
        layoutInflater.inflate(layoutResID, swipeBackLayout, true)
        super.setContentView(swipeBackLayout)
    }

    /**
     * Valid only after setContentView(int); before that the lateinit field is unset and access
     * throws.
     */
    fun setDragEdge(dragEdge: SwipeBackLayout.DragEdge) {
        swipeBackLayout.dragEdge = dragEdge
    }
}
