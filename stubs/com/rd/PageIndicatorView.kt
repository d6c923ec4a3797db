// Stand-in for the PageIndicatorView library (not served here): plain dots, one per page, drawn in
// onDraw; the selected dot is filled (and larger with AnimationType.SCALE), the others outlined.
// Once attached it follows the nearest ViewPager beside it (searched among its parent's children,
// then its grandparent's, and so on): one dot per page of the adapter, the current page selected.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.rd.animation.type.AnimationType
import com.rd.draw.data.Orientation
import com.rd.draw.data.RtlMode

class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val radius = 4 * resources.displayMetrics.density
    private val selectedRadius: Float
        get() = if (dotAnimation == AnimationType.SCALE) radius * 1.5f else radius
    private val gap = 2 * radius
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF9E9E9E.toInt()
        strokeWidth = radius / 3
    }

    private var dotAnimation = AnimationType.NONE
    private var dotOrientation = Orientation.HORIZONTAL
    private var rtlMode = RtlMode.Off
    private var autoVisible = false
    private var pager: ViewPager? = null

    /** The number of dots. */
    var count = 0
        set(value) {
            field = maxOf(0, value)
            updateVisibility()
            requestLayout()
            invalidate()
        }

    /** The index of the selected dot. */
    var selection = 0
        private set

    fun setSelected(position: Int) {
        selection = position
        invalidate()
    }

    fun setAnimationType(type: AnimationType) {
        dotAnimation = type
        requestLayout()
        invalidate()
    }

    fun setOrientation(orientation: Orientation) {
        dotOrientation = orientation
        requestLayout()
        invalidate()
    }

    fun setRtlMode(mode: RtlMode) {
        rtlMode = mode
        invalidate()
    }

    /** The selection moves once a page settles; this stand-in does not follow drags (the app turns that off). */
    fun setInteractiveAnimation(interactive: Boolean) {}

    /** When true the view hides itself while there are fewer than two dots. */
    fun setAutoVisibility(autoVisibility: Boolean) {
        autoVisible = autoVisibility
        updateVisibility()
    }

    /** The dots stay shown; this stand-in does not fade them (the app turns fading off). */
    fun setFadeOnIdle(fadeOnIdle: Boolean) {}

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            setSelected(position)
        }
    }

    private val adapterListener = ViewPager.OnAdapterChangeListener { viewPager, _, _ ->
        count = viewPager.adapter?.count ?: 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val found = findPager() ?: return
        pager = found
        found.addOnPageChangeListener(pageListener)
        found.addOnAdapterChangeListener(adapterListener)
        count = found.adapter?.count ?: 0
        setSelected(found.currentItem)
    }

    override fun onDetachedFromWindow() {
        pager?.removeOnPageChangeListener(pageListener)
        pager?.removeOnAdapterChangeListener(adapterListener)
        pager = null
        super.onDetachedFromWindow()
    }

    private fun findPager(): ViewPager? {
        var group = parent as? ViewGroup
        while (group != null) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is ViewPager) return child
            }
            group = group.parent as? ViewGroup
        }
        return null
    }

    private fun updateVisibility() {
        if (autoVisible) visibility = if (count > 1) VISIBLE else INVISIBLE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val cell = 2 * selectedRadius
        val length = if (count == 0) 0f else count * cell + (count - 1) * gap
        val along = length.toInt() + 1
        val across = cell.toInt() + 1
        val horizontal = dotOrientation == Orientation.HORIZONTAL
        val width = (if (horizontal) along else across) + paddingLeft + paddingRight
        val height = (if (horizontal) across else along) + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count == 0) return
        val cell = 2 * selectedRadius
        val horizontal = dotOrientation == Orientation.HORIZONTAL
        val reversed = rtlMode == RtlMode.On || (rtlMode == RtlMode.Auto && layoutDirection == LAYOUT_DIRECTION_RTL)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val length = count * cell + (count - 1) * gap
        val start = ((if (horizontal) contentWidth else contentHeight) - length) / 2 + cell / 2
        val middle = (if (horizontal) contentHeight else contentWidth) / 2f
        for (i in 0 until count) {
            val slot = if (reversed) count - 1 - i else i
            val along = start + slot * (cell + gap)
            val x = paddingLeft + if (horizontal) along else middle
            val y = paddingTop + if (horizontal) middle else along
            if (i == selection) {
                paint.style = Paint.Style.FILL
                canvas.drawCircle(x, y, selectedRadius, paint)
            } else {
                paint.style = Paint.Style.STROKE
                canvas.drawCircle(x, y, radius - paint.strokeWidth / 2, paint)
            }
        }
    }
}
