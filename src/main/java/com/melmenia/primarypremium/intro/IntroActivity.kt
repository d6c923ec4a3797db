/*
 * Runs a four-page intro in a swipeable pager, or goes straight to HomeActivity when a stored flag
 * says the intro was already completed. onCreate checks the flag and builds the toolbar, then
 * initPager wires the adapter, indicator, page listener and a replacement scroller. Selecting page
 * 0 collapses the toolbar by animating its height to zero, and other pages expand it again. Both
 * animations share mVaActionBar and mToolbarHeight, and the height is only recorded by
 * hideActionBar. Advancing past the last page stores the flag and leaves.
 */
package com.melmenia.primarypremium.intro

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.home.HomeActivity
import com.melmenia.primarypremium.intro.fragments.InfoInstallationFragment
import com.melmenia.primarypremium.intro.fragments.InfoFinishFragment
import com.melmenia.primarypremium.intro.fragments.InfoPermissionFragment
import com.melmenia.primarypremium.intro.fragments.InfoStartFragment
import com.melmenia.primarypremium.utility.FixedSpeedScroller
import com.melmenia.primarypremium.utility.PreferencesManager
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import com.rd.draw.data.Orientation
import com.rd.draw.data.RtlMode
import com.solveren.tise.adapters.AbsFragmentPagerAdapter

class IntroActivity : AppCompatActivity(), DataChangeListener {
    /**
     * Built on first use in initPager, after the fragment manager exists.
     */
    private val mPagerAdapter: ScreenSlidePagerAdapter by lazy {
        ScreenSlidePagerAdapter(
            supportFragmentManager
        )
    }
    /**
     * Replaced by each hide or show call.
     */
    private lateinit var mVaActionBar: ValueAnimator
    private val mAnimDuration: Long = 500
    /**
     * Full toolbar height in pixels, recorded on the first collapse and used as the expand target.
     * It stays 0 until then.
     */
    private var mToolbarHeight = 0
    private var preferencesManager: PreferencesManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreferencesManager.initializeInstance(applicationContext)
        // A stored "1" means the intro was finished earlier, and a missing value counts as "0".
        // finish() does not end onCreate, so the layout below is still built.
        if (PreferencesManager.instance.getValue(PreferencesManager.KEY_INTRO_DONE, "0") == "1") {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        setContentView(R.layout.activity_intro)
        // The String argument selects the override below, so the title is applied through the
        // toolbar fade.
        setTitle("Primary")
        findViewById<Toolbar>(R.id.my_toolbar).setTitleTextColor(Color.WHITE)
        setSupportActionBar(findViewById(R.id.my_toolbar))
        initPager()
    }

    private fun initPager() {
        findViewById<LockableViewPager>(R.id.pager).setSwipeable(true)
        findViewById<LockableViewPager>(R.id.pager).adapter = mPagerAdapter
        updateIndicator()
        val pageSelectedListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0) {
                    hideActionBar()
                } else {
                    // Expansion starts 500 ms after selection. showActionBar ignores it while the
                    // bar is already showing.
                    Handler().postDelayed({ showActionBar() }, 500)
                }
            }
        }
        findViewById<LockableViewPager>(R.id.pager).addOnPageChangeListener(pageSelectedListener)
        // Adding a listener does not report the page already shown. It is therefore invoked once,
        // posted to run after the pending layout, so page 0 collapses the toolbar at start.
        findViewById<LockableViewPager>(R.id.pager).post {
            pageSelectedListener.onPageSelected(
                findViewById<LockableViewPager>(
                    R.id.pager
                ).currentItem
            )
        }

        // Replace the pager's scroller to slow down page transitions
        try {
            // The pager's private scroller field is swapped by reflection. If the field is missing
            // or cannot be set, the error is printed and the default scroller stays.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller =
                FixedSpeedScroller(findViewById<LockableViewPager>(R.id.pager).context, 1000)
            mScroller[findViewById<LockableViewPager>(R.id.pager)] = scroller
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    override fun onNextClick() {
        val pager = findViewById<LockableViewPager>(R.id.pager)
        // On the last page (index 3 of 4), Next marks the intro done, opens home and closes this
        // screen. Otherwise it moves one page forward.
        if (pager.currentItem + 1 >= NUM_PAGES) {
            PreferencesManager.instance.setValue(PreferencesManager.KEY_INTRO_DONE, "1")
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            pager.setCurrentItem(pager.currentItem + 1)
        }
    }

    override fun onPreviousClick() {
        val pager = findViewById<LockableViewPager>(R.id.pager)
        // On the first page, Previous does nothing.
        if (pager.currentItem >= 1) {
            pager.setCurrentItem(pager.currentItem - 1)
        }
    }

    /**
     * Maps positions 0–3 to the four info fragments, and any other position falls back to the
     * start fragment.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) :
        AbsFragmentPagerAdapter(fm, NUM_PAGES) {
        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when (position) {
                0 -> {
                    fragment = InfoStartFragment.newInstance()
                }
                1 -> {
                    fragment = InfoInstallationFragment.newInstance()
                }
                2 -> {
                    fragment = InfoPermissionFragment.newInstance()
                }
                3 -> {
                    fragment = InfoFinishFragment.newInstance()
                }
                else -> {
                    fragment = InfoStartFragment.newInstance()
                }
            }
            return fragment
        }

        override fun getCount(): Int {
            return NUM_PAGES
        }
    }

    private fun updateIndicator() {
        // Selects the first dot and uses a non-interactive scale animation, horizontal and without
        // right-to-left mirroring.
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelected(0)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setAnimationType(AnimationType.SCALE)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView)
            .setOrientation(Orientation.HORIZONTAL)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setRtlMode(RtlMode.Off)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setInteractiveAnimation(false)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setAutoVisibility(true)
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).setFadeOnIdle(false)
    }

    fun hideActionBar() {
        // Recorded only once, because after a collapse the toolbar's height is 0 and reading it
        // again would lose the full size.
        if (mToolbarHeight == 0) {
            mToolbarHeight = findViewById<Toolbar>(R.id.my_toolbar).height
        }
        mVaActionBar = ValueAnimator.ofInt(mToolbarHeight, 0)
        // Each frame writes the animated value into the toolbar's layout height and requests a new
        // layout, shrinking it to 0 over 500 ms.
        mVaActionBar.addUpdateListener { animation ->
            val yValue = animation.animatedValue
            val params = findViewById<Toolbar>(R.id.my_toolbar)
                .layoutParams as AppBarLayout.LayoutParams
            params.height = yValue as Int
            findViewById<Toolbar>(R.id.my_toolbar).requestLayout()
        }
        mVaActionBar.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // The support bar is hidden only after the collapse ends. showActionBar tests this
                // state to decide whether to expand.
                supportActionBar?.hide()
            }
        })
        mVaActionBar.duration = mAnimDuration
        mVaActionBar.start()
    }

    fun showActionBar() {
        // Assumes onCreate already installed the toolbar as the support action bar. Returning
        // while visible stops repeated selections of later pages from re-running the expansion.
        if (supportActionBar!!.isShowing) {
            return
        }
        // If no collapse has run yet, mToolbarHeight is 0 and this animates from 0 to 0.
        mVaActionBar = ValueAnimator.ofInt(0, mToolbarHeight)
        mVaActionBar.addUpdateListener { animation ->
            val yValue = animation.animatedValue
            val params = findViewById<Toolbar>(R.id.my_toolbar)
                .layoutParams as AppBarLayout.LayoutParams
            params.height = yValue as Int
            findViewById<Toolbar>(R.id.my_toolbar).requestLayout()
        }
        mVaActionBar.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The bar is shown at the start so its height can visibly grow from 0.
                supportActionBar?.show()
            }
        })
        mVaActionBar.duration = mAnimDuration
        mVaActionBar.start()
    }

    override fun setTitle(title: String) {
        // Fades the toolbar out over 200 ms, swaps the text at the repeat while it is invisible,
        // then reverses back in, for 400 ms in total.
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 200
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {
                findViewById<Toolbar>(R.id.my_toolbar).setTitle(title)
            }
        })
        // An unchanged title skips the fade entirely.
        if (title != findViewById<Toolbar>(R.id.my_toolbar).title) {
            findViewById<Toolbar>(R.id.my_toolbar).startAnimation(animation)
        }
    }

    companion object {
        /**
         * Must match the number of cases in getItem. onNextClick also uses it to detect the last
         * page.
         */
        private const val NUM_PAGES = 4
    }
}
