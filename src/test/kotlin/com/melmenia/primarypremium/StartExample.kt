package com.melmenia.primarypremium

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.WorkManagerInitializer
import ch.soon.weather.TestWeatherServer
import com.melmenia.primarypremium.home.HomeActivity
import com.melmenia.primarypremium.intro.IntroActivity
import com.melmenia.primarypremium.intro.LockableViewPager
import com.melmenia.primarypremium.utility.PreferencesManager
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start example, not part of the test suite: the host starts the phone app at its launcher and
 * the watch face service, uses them as a person would, and saves a screenshot of each screen under
 * target/screens. Run it with `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        // The device creates the providers the manifest declares when the process starts.
        Robolectric.setupContentProvider(WorkManagerInitializer::class.java, "com.melmenia.primarypremium.workmanager-init")
        TestWeatherServer.start()
        Host.setDeviceLocation(47.37, 8.54)
        phone()
        watch()
    }

    private fun phone() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        val pager = intro.findViewById<LockableViewPager>(R.id.pager)
        fun shot(name: String) {
            Host.idle(Duration.ofSeconds(2))
            println("screenshot: " + Host.save(Host.screenshot(intro.window.decorView), name))
        }
        fun page(id: Int): View = pager.findViewById(id)

        shot("phone-intro-1-start")
        page(R.id.start).performClick()
        shot("phone-intro-2-installation")
        // The page asks for the missing authorisations: go on.
        intro.findViewById<AppCompatTextView>(R.id.proceed)?.performClick()
        Host.idle()
        pager.findViewById<LinearLayout>(R.id.buttonHolder).performClick()
        Host.idle(Duration.ofSeconds(2))

        // The permission rows: location, then the Fit account (sign-in, then consent).
        val rows = pager.findViewById<RecyclerView>(R.id.permissionList)
        tapRow(rows, 0)
        Host.answerPermissions(intro)
        tapRow(rows, 1)
        Host.answerStartedScreen(intro)
        Host.answerStartedScreen(intro)
        shot("phone-intro-3-permissions")
        (0 until pager.childCount).map { pager.getChildAt(it) }
            .mapNotNull { it.findViewById<LinearLayout>(R.id.buttonHolder) }
            .last().performClick()
        shot("phone-intro-4-finish")
        page(R.id.finish).performClick()
        Host.idle()

        val homeIntent = shadowOf(intro).nextStartedActivity
        val home = Robolectric.buildActivity(HomeActivity::class.java, homeIntent).setup().get()
        Host.answerPermissions(home)
        Host.idle(Duration.ofSeconds(2))
        println("screenshot: " + Host.save(Host.screenshot(home.window.decorView), "phone-home-settings"))
        println("intro done: " + PreferencesManager.instance.getValue(PreferencesManager.KEY_INTRO_DONE, "0"))
    }

    private fun tapRow(rows: RecyclerView, position: Int) {
        val row = rows.layoutManager!!.findViewByPosition(position)!!
        val x = row.x + row.width / 2f
        val y = row.y + row.height / 2f
        val down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0)
        val up = android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0)
        rows.dispatchTouchEvent(down)
        rows.dispatchTouchEvent(up)
        Host.idle()
    }

    private fun watch() {
        Host.context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100))
        val face = FaceHost()
        // A few time ticks: the face's own weather update runs against the stand-in server.
        face.engine.onTimeTick()
        Host.waitFor("the weather") { PreferencesManager.getLocationName(Host.context).isNotEmpty() }
        repeat(2) {
            Host.idle(Duration.ofMinutes(1))
            face.engine.onTimeTick()
        }

        val names = listOf("home", "sports", "battery", "chronometer", "timer", "alarm")
        names.forEachIndexed { i, name ->
            println("screenshot: " + Host.save(face.draw(), "watch-${i + 1}-$name"))
            face.nextScreen()
        }
        face.engine.onAmbientModeChanged(true)
        println("screenshot: " + Host.save(face.draw(), "watch-7-home-ambient"))
    }
}
