/*
 * Animates pages during a swipe. A page leaving to the left fades and shrinks while staying in
 * place. A page coming from the right grows from a reduced scale and only becomes visible once it
 * is within half a page width of the centre.
 */
package com.melmenia.primarypremium.intro

import android.view.View
import androidx.viewpager.widget.ViewPager

class DrawFromBackTransformer : ViewPager.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        val width = view.width
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f
        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.alpha = 0f
        } else if (position <= 0) {// [-1,0]
            // The opposite translation cancels the swipe, so the page stays put. At position -0.4
            // it is 60% opaque and scaled to 0.75 + 0.25 × 0.6 = 0.9.
            view.alpha = 1 + position
            view.translationX = width * -position
            val scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position))
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor
        } else if (position > 0.5 && position <= 1) {
            view.alpha = 0f
            view.translationX = width * -position
        } else if (position > 0.3 && position <= 0.5) {
            view.alpha = 1f
            view.translationX = width * position
            view.scaleX = MIN_SCALE
            view.scaleY = MIN_SCALE
        } else if (position <= 0.3) {
            view.alpha = 1f
            view.translationX = width * position
            // The extra scale falls as position grows and is capped at 0.25. Position 0 gives 0.75
            // + 0.25 = 1.0, position 0.1 gives 0.95, and position 0.3 gives the minimum of 0.75.
            var scaleFactor = (0.30 - position).toFloat()
            if (scaleFactor >= 0.25f) scaleFactor = 0.25f
            view.scaleX = MIN_SCALE + scaleFactor
            view.scaleY = MIN_SCALE + scaleFactor
        }
    }

    companion object {
        private const val MIN_SCALE = 0.75f
    }
}
