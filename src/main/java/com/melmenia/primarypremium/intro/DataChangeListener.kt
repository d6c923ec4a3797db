/*
 * Callbacks, implemented by IntroActivity, that retitle the toolbar and step the pager forward or
 * back.
 */
package com.melmenia.primarypremium.intro

interface DataChangeListener {
    fun setTitle(title: String)

    fun onNextClick()

    fun onPreviousClick()

}
