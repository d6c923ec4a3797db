// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/fragment_other_dials.xml (the View form).
package kotlinx.android.synthetic.main.fragment_other_dials.view

import android.view.View
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melmenia.primarypremium.R

val View.swipe_refresh_layout: SwipeRefreshLayout get() = findViewById(R.id.swipe_refresh_layout)
val View.webview: WebView get() = findViewById(R.id.webview)
