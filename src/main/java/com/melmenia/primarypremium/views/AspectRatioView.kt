/*
 * Reads a required ratio from the view's XML attributes and then makes each measure pass compute a
 * height equal to the offered width times that ratio, handing both to FrameLayout as exact sizes.
 */
package com.melmenia.primarypremium.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.melmenia.primarypremium.R

/**
 * Custom view that imposes an aspect ratio.
 */
class AspectRatioView : FrameLayout {

    private var mAspectRatio = 0f

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : super(context, attrs, defStyle) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.AspectRatioView,
            defStyle,
            0
        )
        // 0 means the aspect ratio was not set, and construction fails.
        mAspectRatio = array.getFloat(R.styleable.AspectRatioView_aspectRatio, 0f)
        // The array is recycled before the check, so it is released even when construction then
        // throws.
        array.recycle()
        if (mAspectRatio == 0f) {
            throw IllegalArgumentException("You must specify an aspect ratio when using AspectRatioView.")
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) { // Height is derived from the measured width and the aspect ratio
        if (mAspectRatio != 0f) {
            val width = MeasureSpec.getSize(widthMeasureSpec)
            // Example: width 400 and ratio 0.75 give 300; width 401 gives 300.75, truncated to
            // 300.
            val height = (width * mAspectRatio).toInt()
            // EXACTLY on both specs makes FrameLayout take these sizes whatever mode the parent
            // used.
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
