/*
 * Shows one web page in a WebView inside a swipe-to-refresh layout. onCreateView inflates the
 * layout. onActivityCreated then turns on JavaScript and the wide viewport and loads a fixed URL.
 * Pulling down loads the same URL again.
 */
package com.melmenia.primarypremium.home

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings

import androidx.fragment.app.Fragment

import com.melmenia.primarypremium.R

import kotlinx.android.synthetic.main.fragment_other_dials.view.*

class OtherDialsFragment : Fragment() {

    companion object {
        /**
         * Lets Java callers write OtherDialsFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(): OtherDialsFragment {
            return OtherDialsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_other_dials, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireView succeeds here because onActivityCreated runs after onCreateView has returned
        // the view.
        requireView().webview.settings.javaScriptEnabled = true
        requireView().webview.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        requireView().webview.isHorizontalScrollBarEnabled = false
        requireView().webview.settings.useWideViewPort = true
        requireView().webview.loadUrl("https://play.google.com/store/apps/dev?id=0000000000000000000")

        requireView().swipe_refresh_layout.setOnRefreshListener {
            requireView().webview.loadUrl("https://play.google.com/store/apps/dev?id=0000000000000000000")
            // The spinner is cleared right after the load starts, not when the page finishes.
            requireView().swipe_refresh_layout.isRefreshing = false
        }
    }
}
