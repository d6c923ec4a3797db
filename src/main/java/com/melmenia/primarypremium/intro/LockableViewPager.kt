/*
 * A ViewPager that ignores touch while swiping is off, by refusing both interception and its own
 * touch handling.
 */
package com.melmenia.primarypremium.intro

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off; pages still change through setCurrentItem.
 */
class LockableViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var swipeable = true

    fun setSwipeable(swipeable: Boolean) {
        this.swipeable = swipeable
    }

    /**
     * With swiping off the pager never intercepts, so its children still get their touches.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        swipeable && super.onInterceptTouchEvent(event)

    /**
     * Returning false also tells the parent that the event was not consumed.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean =
        swipeable && super.onTouchEvent(event)
}
