package com.melmenia.primarypremium.utility

import android.content.Context
import android.widget.Scroller

/**
 * A Scroller whose scrolls all take the given duration in milliseconds.
 */
class FixedSpeedScroller(context: Context, private val duration: Int) : Scroller(context) {

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, this.duration)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, duration)
    }
}
