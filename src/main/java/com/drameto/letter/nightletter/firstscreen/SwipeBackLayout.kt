/*
 * Takes over a touch sequence only when it begins within edgeSize of the chosen edge and then
 * moves away from that edge by more than the touch slop; from then on the first child follows the
 * finger, and on release the layout either calls onSwipeBack or resets the child.
 */
package com.drameto.letter.nightletter.firstscreen

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * Lets the user drag the content away from one edge; a drag over a third of the screen calls
 * onSwipeBack, a shorter one springs back.
 */
class SwipeBackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class DragEdge { LEFT, TOP, RIGHT, BOTTOM }

    var dragEdge = DragEdge.TOP
    var onSwipeBack: (() -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * 32 dp in pixels, e.g. 96 px at density 3.
     */
    private val edgeSize = 32 * resources.displayMetrics.density
    private var downX = 0f
    private var downY = 0f
    private var fromEdge = false

    private val horizontal get() = dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT

    /**
     * Positive when the finger moves away from the drag edge: with TOP, a touch that went down at
     * y 10 and is now at y 60 gives 50; moving toward the edge gives a negative value.
     */
    private fun distance(ev: MotionEvent) = when (dragEdge) {
        DragEdge.LEFT -> ev.x - downX
        DragEdge.RIGHT -> downX - ev.x
        DragEdge.TOP -> ev.y - downY
        DragEdge.BOTTOM -> downY - ev.y
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
            fromEdge = when (dragEdge) {
                DragEdge.LEFT -> ev.x <= edgeSize
                DragEdge.RIGHT -> ev.x >= width - edgeSize
                DragEdge.TOP -> ev.y <= edgeSize
                DragEdge.BOTTOM -> ev.y >= height - edgeSize
            }
        }
        // DOWN itself is never intercepted, so children still get taps; the first MOVE past the
        // slop hands the rest of the sequence to onTouchEvent.
        return fromEdge && ev.actionMasked == MotionEvent.ACTION_MOVE && distance(ev) > touchSlop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!fromEdge) return false
        // Clamped at zero, so pulling back past the start leaves the child at rest instead of
        // pushing it through the edge.
        val moved = maxOf(0f, distance(ev))
        val content = getChildAt(0) ?: return true
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // RIGHT and BOTTOM move the child in the negative direction: a drag of 120 px from
                // the right edge sets translationX to -120.
                val sign = if (dragEdge == DragEdge.LEFT || dragEdge == DragEdge.TOP) 1 else -1
                if (horizontal) content.translationX = sign * moved else content.translationY = sign * moved
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A third of the dragged dimension: with height 1800, a drag of more than 600 px
                // calls onSwipeBack and leaves the child where it is, while a shorter one snaps it
                // back.
                if (moved > (if (horizontal) width else height) / 3f) {
                    onSwipeBack?.invoke()
                } else {
                    content.translationX = 0f
                    content.translationY = 0f
                }
            }
        }
        return true
    }
}
