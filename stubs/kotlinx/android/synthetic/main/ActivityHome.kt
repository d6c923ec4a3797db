// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/activity_home.xml.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.melmenia.primarypremium.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.tabLayout: TabLayout get() = findViewById(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)
