/*
 * Cross-fades pages: the translation cancels the swipe so each page stays in place, and opacity
 * falls linearly to zero at one page width away.
 */
package com.melmenia.primarypremium.intro

import android.view.View
import androidx.viewpager.widget.ViewPager

class FadePageTransformer : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.translationX = page.width * -position

        if (position <= -1.0f || position >= 1.0f) {
            page.alpha = 0.0f
        } else if (position == 0.0f) {
            page.alpha = 1.0f
        } else {
            // position is between -1.0F & 0.0F OR 0.0F & 1.0F
            page.alpha = 1.0f - Math.abs(position)
        }
    }
}
