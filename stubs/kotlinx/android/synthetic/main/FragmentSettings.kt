// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/fragment_settings.xml.
package kotlinx.android.synthetic.main.fragment_settings

import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melmenia.primarypremium.R

// Like the generated ones, they are null while the fragment has no view (Class.cast keeps the
// platform type that the generated accessors had).
val Fragment.setting_swipe_refresh_layout get() = SwipeRefreshLayout::class.java.cast(view?.findViewById<android.view.View>(R.id.setting_swipe_refresh_layout))
/**
 * Each read runs findViewById again, whereas the plugin's accessors keep found views in a
 * per-fragment cache that is cleared when the fragment's view is destroyed.
 */
val Fragment.screenTimeSpinner get() = Spinner::class.java.cast(view?.findViewById<android.view.View>(R.id.screenTimeSpinner))
val Fragment.hourFormatSpinner get() = Spinner::class.java.cast(view?.findViewById<android.view.View>(R.id.hourFormatSpinner))
val Fragment.distanceUnitSpinner get() = Spinner::class.java.cast(view?.findViewById<android.view.View>(R.id.distanceUnitSpinner))
val Fragment.weatherUnitSpinner get() = Spinner::class.java.cast(view?.findViewById<android.view.View>(R.id.weatherUnitSpinner))
val Fragment.tapIndicatorCheckbox get() = CheckBox::class.java.cast(view?.findViewById<android.view.View>(R.id.tapIndicatorCheckbox))
val Fragment.tvLocationStatus get() = TextView::class.java.cast(view?.findViewById<android.view.View>(R.id.tvLocationStatus))
val Fragment.fitStatus1 get() = TextView::class.java.cast(view?.findViewById<android.view.View>(R.id.fitStatus1))
val Fragment.tvSteps get() = TextView::class.java.cast(view?.findViewById<android.view.View>(R.id.tvSteps))
val Fragment.tvCalories get() = TextView::class.java.cast(view?.findViewById<android.view.View>(R.id.tvCalories))
val Fragment.tvDistance get() = TextView::class.java.cast(view?.findViewById<android.view.View>(R.id.tvDistance))
val Fragment.copyRight get() = TextView::class.java.cast(view?.findViewById<android.view.View>(R.id.copyRight))
val Fragment.btFacebook get() = Button::class.java.cast(view?.findViewById<android.view.View>(R.id.btFacebook))
val Fragment.btInstagram get() = Button::class.java.cast(view?.findViewById<android.view.View>(R.id.btInstagram))
val Fragment.btRateUs get() = Button::class.java.cast(view?.findViewById<android.view.View>(R.id.btRateUs))
