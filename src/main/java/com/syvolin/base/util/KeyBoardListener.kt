/*
 * Resizes an activity's content view to the visible window height so that it shrinks when the soft
 * keyboard covers part of the screen. The constructor registers a global-layout listener on the
 * first child of android.R.id.content. On each layout pass, when the bottom of the visible frame
 * has changed, the code sets that height on the child and requests a new layout. Call onDestroy to
 * detach the listener.
 */
package com.syvolin.base.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class KeyBoardListener(var activity: Activity) {
    private val listener = Listener()
    private var mChildOfContent: View? = null
    private var usableHeightPrevious = 0
    private var frameLayoutParams: FrameLayout.LayoutParams? = null

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        mChildOfContent = content.getChildAt(0)
        mChildOfContent!!.viewTreeObserver.addOnGlobalLayoutListener(listener)
        frameLayoutParams = mChildOfContent!!.layoutParams as FrameLayout.LayoutParams
    }

    fun onDestroy() {
        mChildOfContent!!.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }

    inner class Listener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            possiblyResizeChildOfContent()
        }
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightSansKeyboard = computeUsableHeight()
        // This check stops requestLayout, which triggers another layout pass, from resizing in an
        // endless loop.
        if (usableHeightSansKeyboard != usableHeightPrevious) {
            frameLayoutParams!!.height = usableHeightSansKeyboard
            mChildOfContent!!.requestLayout()
            usableHeightPrevious = usableHeightSansKeyboard
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent!!.getWindowVisibleDisplayFrame(r)
        // The code uses bottom rather than height(), so any top inset such as the status bar stays
        // counted.
        return r.bottom
    }

}
