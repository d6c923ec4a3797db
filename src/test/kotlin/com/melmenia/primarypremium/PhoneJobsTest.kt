/*
 * Drives the phone app's user journeys under Robolectric: the intro pages and their permission
 * rows, the home screen's tabs, sync scheduling, network and location prompts, Fit figures, link
 * buttons, the dials web page and push notifications. Each test builds its activities through
 * Robolectric and taps views with the private helpers, while Host answers permission requests and
 * started screens, idles the main looper and waits for results from background threads. Setup and
 * teardown bracket every test with a WorkManager bound to that test's application and a signed-out
 * Google account. The first tests follow whole journeys; the later ones check the rules those
 * journeys rest on. Fit history is process-wide, so recordTodayInFit inserts only once, and it
 * needs a signed-in account, which connectFit or an answered sign-in provides first.
 */
package com.melmenia.primarypremium

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.BatteryManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import androidx.work.WorkManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.melmenia.primarypremium.config.activitiy.ActivityConfig
import com.melmenia.primarypremium.firebase.FCMService
import com.melmenia.primarypremium.home.HomeActivity
import com.melmenia.primarypremium.intro.IntroActivity
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mPhoneBatteryLevel
import com.melmenia.primarypremium.utility.phoneSteps
import com.solveren.tise.adapters.AbsFragmentPagerAdapter
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView

/**
 * Robolectric gives each test a fresh application, which Host.context follows.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneJobsTest {

    @Before
    fun processStartsSignedOut() {
        // Bound before any activity is built, because home schedules its sync work as soon as it
        // is created.
        Host.startWorkManager()
        // With access revoked no account is signed in, so Fit starts disconnected and
        // getLastSignedInAccount in recordTodayInFit has no account until a sign-in is answered.
        GoogleSignIn.getClient(Host.context, GoogleSignInOptions.DEFAULT_SIGN_IN).revokeAccess()
    }

    /**
     * JUnit runs this even when the test fails, pairing with the WorkManager started in setup.
     */
    @After
    fun workStops() = Host.stopWorkManager()

    /**
     * The whole intro: start, accept the first warning, two page turns to the finish page, accept
     * its warning, finish. A second launch must go straight to home without showing a page.
     */
    @Test
    fun introPagesEndAtHomeAndASecondStartGoesStraightThere() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        tap(intro.page().findViewById(R.id.start))
        // Nothing is granted yet: the installation and finish pages warn, Proceed stays.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.proceed))
        tap(intro.page().findViewById(R.id.buttonHolder))
        tap(intro.page().findViewById(R.id.buttonHolder))
        // Two turns from the page after the first warning land on index 3, the finish page, whose
        // warning is open next.
        assertEquals(3, intro.findViewById<ViewPager>(R.id.pager).currentItem)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.proceed))
        tap(intro.page().findViewById(R.id.finish))
        // nextStartedActivity takes the oldest recorded intent off the queue, so this checks the
        // launch that finish made.
        assertEquals(HomeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)

        // A new instance, built after the intro was completed once.
        val again = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    /**
     * Row 0 asks for location and is checked by the grant; row 1 connects Fit and is checked only
     * once its two started screens are answered.
     */
    @Test
    fun introRowsGetCheckedByTheLocationGrantAndByFitSignInWithConsent() {
        val intro = introAtPermissions()
        val rows = intro.page().findViewById<RecyclerView>(R.id.permissionList)

        tapRow(rows, 0)
        Host.answerPermissions(intro)
        assertEquals(listOf(true, false), rows.checks())
        tapRow(rows, 1)
        // The first started screen is the account sign-in; answering it makes the app start the
        // consent screen, which the second call answers.
        Host.answerStartedScreen(intro)
        Host.answerStartedScreen(intro)
        assertEquals(listOf(true, true), rows.checks())
        // Both granted: the finish page has nothing to warn about.
        tap(intro.page().findViewById(R.id.buttonHolder))
        // Checked through isShowing because dismissed dialogs stay in getShownDialogs.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun homeHasTheSettingsAndOtherDialsTabsAndSchedulesTheSync() {
        val home = home()
        // Checked right after creation: starting home is enough to set the alarm and the sync
        // work.
        assertSyncScheduled()
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Settings", "Other Dials"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Tapping the tab's own view selects it as a user would, and the pager follows to page 1.
        tap(tabs.getTabAt(1)!!.view)
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun withoutNetworkHomeQuitsOrRetriesWithTheSyncScheduled() {
        val connectivity = Host.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network means no connection, so home shows its alert at start.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val quitting = home()
        // The negative button quits the app.
        tap(latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE))
        assertTrue(quitting.isFinishing)

        // A second home, new instance, shows the alert again.
        val retrying = home()
        tap(latestAlert().getButton(AlertDialog.BUTTON_POSITIVE))
        assertFalse(retrying.isFinishing)
        // Still exactly one unique sync entry after two home starts, so the repeated start added
        // no duplicate.
        assertSyncScheduled()
    }

    /**
     * The figures come from recordTodayInFit: 1234 steps, 2500 m and 152.9 kcal.
     */
    @Test
    fun settingsShowTodaysFitFiguresInKmOrMiles() {
        // connectFit runs on a home used only for it, so the account is signed in and consented
        // before the history is written and read.
        connectFit(home())
        recordTodayInFit()
        val home = home()
        // The steps arrive from a background read, hence the wait instead of a direct check.
        Host.waitFor("the steps") { home.text(R.id.tvSteps) == "1234" }
        // 2500 m shows as 2.50 km: kilometres with two decimals.
        assertEquals("2.50 km", home.text(R.id.tvDistance))
        // 152.9 kcal shows as 152: the fraction is dropped, not rounded.
        assertEquals("152", home.text(R.id.tvCalories))

        // Item 1 of the spinner is miles; the wait below ends once the choice is stored.
        home.findViewById<Spinner>(R.id.distanceUnitSpinner).setSelection(1)
        Host.waitFor("miles chosen") { PreferencesManager.instance.getValue("distance_unit", "0") == "1" }
        val inMiles = home()
        // 2500 m is about 1.553 miles, shown to two decimals as 1.55 with the unit m.
        Host.waitFor("the distance in miles") { inMiles.text(R.id.tvDistance) == "1.55 m" }
    }

    @Test
    fun phoneBatteryAndFitStepsReachTheWatch() {
        // Sticky, so the app still receives it when it registers later at home start; level 38 of
        // scale 50 is 38 × 100 / 50 = 76 percent.
        Host.context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 38).putExtra(BatteryManager.EXTRA_SCALE, 50))
        connectFit(home())
        recordTodayInFit()
        home()
        // Both values must hold together: 1234 steps from Fit and the 76 percent battery.
        Host.waitFor("the phone's info on the watch") { phoneSteps == 1234 && mPhoneBatteryLevel == 76 }
        // The steps are also kept as text under key_steps.
        assertEquals("1234", PreferencesManager.instance.getValue("key_steps", ""))
    }

    @Test
    fun statusTapsAskAgainAndLinksOpenTheirPages() {
        val home = home()
        // Home asks for location at start; the local answerPermissions is used so the activity can
        // ask again after this denial.
        answerPermissions(home, allow = false)
        assertEquals("Missing", home.text(R.id.tvLocationStatus))
        // Tapping the status asks again; a second denial ends in this toast.
        tap(home.findViewById(R.id.tvLocationStatus))
        answerPermissions(home, allow = false)
        assertEquals("Turn on location to sync weather", ShadowToast.getTextOfLatestToast())
        tap(home.findViewById(R.id.tvLocationStatus))
        // The third request is granted, and the status text follows.
        answerPermissions(home)
        assertEquals("Granted", home.text(R.id.tvLocationStatus))

        // With no account signed in, the Fit status starts the sign-in screen for a result; only
        // its intent is checked, it is not answered.
        tap(home.findViewById(R.id.fitStatus1))
        assertEquals("com.google.android.gms.auth.api.signin.SignInActivity",
            shadowOf(home).nextStartedActivityForResult.intent.component!!.className)

        val links = mapOf(
            R.id.btInstagram to "https://www.instagram.com/example_apps/",
            R.id.btRateUs to "market://details?id=com.melmenia.primarypremium",
            R.id.btFacebook to "https://www.facebook.com/exampleapps/")
        // Robolectric does not check whether an activity resolves unless checkActivities is on, so
        // each button's first-choice intent is recorded even with no app to open it.
        for ((button, uri) in links) {
            tap(home.findViewById(button))
            // Taken off the queue per button, so each pass checks the intent of its own tap.
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(Uri.parse(uri), opened.data)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun otherDialsPageLoadsTheDialsAndARefreshReloadsThem() {
        // Frames are drawn as on a device: the pager scrolls and the refresh spinner animates.
        ShadowView.setUseRealDrawTraversals(true)
        val home = home()
        val dials = "https://play.google.com/store/apps/dev?id=0000000000000000000"
        val web = home.findViewById<WebView>(R.id.webview)
        // The dials page is loaded as soon as home is created.
        assertEquals(dials, shadowOf(web).lastLoadedUrl)
        // The tab is selected so the web page is on screen and can be pulled.
        tap(home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.view)
        // Another page is loaded so that the refresh's reload can be told apart from the first
        // load.
        web.loadUrl("https://play.google.com/store/apps/details?id=elsewhere")
        pullToRefresh(home.findViewById(R.id.swipe_refresh_layout))
        // The refresh reloads the dials address, not the page being shown.
        assertEquals(dials, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun aPushMessagePostsANotificationThatOpensItsDialInTheSettings() {
        // create() runs onCreate; the message handler is then called directly, as the messaging
        // library would.
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // The data's url holds a package id; the notification part gives title and body.
        service.onMessageReceived(RemoteMessage(mapOf("url" to "com.example.dial"), "sender",
            RemoteMessage.Notification("New dial", "Try it")))

        val manager = Host.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("New dial", shadowOf(notification).contentTitle)
        // Sending the content intent starts its activity, which Robolectric records on the
        // application.
        notification.contentIntent.send()
        val opened = shadowOf(Host.context as Application).nextStartedActivity
        assertEquals(ActivityConfig::class.java.name, opened.component!!.className)
        val config = Robolectric.buildActivity(ActivityConfig::class.java, opened).setup().get()
        assertEquals(Uri.parse("market://details?id=com.example.dial"), shadowOf(config).nextStartedActivity.data)

        // A message with no data and no title.
        service.onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification(null, "Hello")))
        // single() again: the new notification replaced the first instead of adding a second.
        shadowOf(manager).allNotifications.single().contentIntent.send()
        val plain = Robolectric.buildActivity(ActivityConfig::class.java, shadowOf(Host.context as Application).nextStartedActivity).setup().get()
        // With no url the config screen starts nothing.
        assertNull("no store page without a url", shadowOf(plain).nextStartedActivity)
    }

    // The rules the jobs rest on.

    @Test
    fun introWarningsBackReturnsToThePreviousPage() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        tap(intro.page().findViewById(R.id.start))
        // Back in the first warning keeps the pager on the first page.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.back))
        assertEquals(0, intro.findViewById<ViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun introLocationRowStaysUncheckedWhenDeniedAndOnceCheckedOnlyHints() {
        val intro = introAtPermissions()
        val rows = intro.page().findViewById<RecyclerView>(R.id.permissionList)
        tapRow(rows, 0)
        // Denied through the local helper so the row can ask again on the next tap.
        answerPermissions(intro, allow = false)
        assertEquals(listOf(false, false), rows.checks())
        tapRow(rows, 0)
        answerPermissions(intro)
        // The request granted last; tapping the checked row must record no newer one.
        val asked = shadowOf(intro).lastRequestedPermission
        tapRow(rows, 0)
        // The same object means no new permission request was made, only the hint toast below.
        assertSame(asked, shadowOf(intro).lastRequestedPermission)
        assertEquals("You need to manually revoke permission from system setting.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeAsksToTurnOnLocationOnlyWhenNoProviderIsOn() {
        // Granted beforehand, so home asks for no permission and the only alert is the one about
        // providers.
        grantLocation()
        val locations = shadowOf(Host.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val home = home()
        // The grant is shown even with every provider off: the status reflects the permission, not
        // the providers.
        assertEquals("Granted", home.text(R.id.tvLocationStatus))
        // The alert's negative button leads to the system's location settings.
        tap(latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).nextStartedActivity.action)

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Counts the dialogs so far; a new home with GPS on must show none.
        val shown = ShadowDialog.getShownDialogs().size
        home()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun fitConsentAskedAtStartOrByALaterIntentRebuildsTheTabsOnlyWhenGranted() {
        grantLocation()
        val first = home()
        tap(first.findViewById(R.id.fitStatus1))
        // The sign-in is answered; the consent screen it starts next is only taken off the queue,
        // so access is never granted on this home.
        Host.answerStartedScreen(first) // signed in
        shadowOf(first).nextStartedActivityForResult // the consent asked next is left unanswered
        // An account is signed in now, which recordTodayInFit needs.
        recordTodayInFit()
        // The extra makes home ask for Fit consent as it starts.
        val start = Intent(Host.context, HomeActivity::class.java).putExtra("ShouldOpenFitDialog", true)
        val home = Robolectric.buildActivity(HomeActivity::class.java, start).setup().get()
        // Kept to tell a rebuild from a kept adapter by identity.
        val tabs = home.findViewById<ViewPager>(R.id.viewPager).adapter
        val consent = shadowOf(home).nextStartedActivityForResult
        // The request code home's result handling must match for the consent.
        assertEquals(251, consent.requestCode)
        // A cancelled consent must leave the tabs as they were.
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        assertSame(tabs, home.findViewById<ViewPager>(R.id.viewPager).adapter)

        // The controller is kept so the later intent reaches this same instance.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup() // without the extra
        val pager = controller.get().findViewById<ViewPager>(R.id.viewPager)
        val laterTabs = pager.adapter
        // newIntent delivers the extra to the running home, which asks for consent; answering it
        // grants access.
        controller.newIntent(start)
        Host.answerStartedScreen(controller.get())
        // After the grant the pager has a new adapter, that is the tabs were rebuilt.
        assertNotSame(laterTabs, pager.adapter)
        // The rebuilt tabs read today's steps from the Fit history.
        Host.waitFor("today's steps on the rebuilt tabs") { controller.get().text(R.id.tvSteps) == "1234" }
    }

    @Test
    fun withoutFitAccessTodaysCachedFiguresStayAndANewDayClearsThem() {
        // The cache is filled before home starts so that home reads it; initializeInstance makes
        // instance usable here.
        PreferencesManager.initializeInstance(Host.context)
        val cache = PreferencesManager.instance
        cache.setValue("KEY_DISTANCE", "3.0")
        cache.setValue("KEY_CALORIE", "80.5")
        // The day stamp is now, in epoch milliseconds, so the cached figures count as today's.
        cache.setValue("KEY_DAY", System.currentTimeMillis().toString())
        val today = home()
        // With no Fit account the cache is shown: 3.0 as 3.00 km and 80.5 as 80, the fraction
        // dropped.
        Host.waitFor("today's distance") { today.text(R.id.tvDistance) == "3.00 km" }
        assertEquals("80", today.text(R.id.tvCalories))

        // A stamp one day back makes home treat the cache as a past day's and show zeros.
        cache.setValue("KEY_DAY", (System.currentTimeMillis() - Duration.ofDays(1).toMillis()).toString())
        val nextDay = home()
        Host.waitFor("a new day") { nextDay.text(R.id.tvDistance) == "0.00 km" }
        assertEquals("0", nextDay.text(R.id.tvCalories))
    }

    @Test
    fun linksFallBackToTheWebWhenTheirAppIsMissingAndFacebookPrefersItsApp() {
        grantLocation()
        // With checkActivities on, starting an intent that no installed activity handles fails as
        // on a device, so the app's fallbacks run.
        shadowOf(Host.context as Application).checkActivities(true)
        val home = home()
        tap(home.findViewById(R.id.btFacebook))
        // No Facebook app and no browser: the button can open nothing and shows this toast.
        assertEquals("Facebook app not found!", ShadowToast.getTextOfLatestToast())

        // A browser for http and https, so web links now resolve.
        installActivity("org.example.browser", "http", "https")
        tap(home.findViewById(R.id.btInstagram))
        // Compared as URIs so action, data, flags and extras must all match the plain web intent.
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_apps/")).toUri(0),
            shadowOf(home).nextStartedActivity.toUri(0))
        tap(home.findViewById(R.id.btRateUs))
        // No store app handles market links, so Rate us falls back to the store's web page over
        // http.
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.melmenia.primarypremium"),
            shadowOf(home).nextStartedActivity.data)

        // Once the fb scheme resolves, the button opens the app's link wrapping the web address.
        installActivity("com.facebook.katana", "fb")
        tap(home.findViewById(R.id.btFacebook))
        assertEquals(Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/exampleapps/"),
            shadowOf(home).nextStartedActivity.data)
    }

    @Test
    fun aPushWithoutTitleOrUrlShowsTheAppNameAndReplacesTheLastOne() {
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf("url" to "com.example.dial"), "sender",
            RemoteMessage.Notification("New dial", "Try it")))
        // A second message with no title and no data replaces the first.
        service.onMessageReceived(RemoteMessage(notification = RemoteMessage.Notification(null, "Hello")))

        val manager = Host.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        // With no title the app name is used.
        assertEquals(Host.context.getString(R.string.app_name), shadowOf(notification).contentTitle)
        assertEquals("", shadowOf(notification.contentIntent).savedIntent.getStringExtra("url"))
    }

    /** The alarm that sends the phone's info at once and the periodic sync work. */
    private fun assertSyncScheduled() {
        // An alarm counts when its pending intent is aimed at InfoReceiver.
        val alarms = shadowOf(Host.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        assertTrue(alarms.any { shadowOf(it.operation).savedIntent.component?.className == InfoReceiver::class.java.name })
        // Unique work is named by SyncWorker's simple name; get() blocks until WorkManager
        // answers.
        val work = WorkManager.getInstance(Host.context).getWorkInfosForUniqueWork(SyncWorker::class.java.simpleName).get()
        // Exactly one entry: scheduling again must not add a second.
        assertEquals(1, work.size)
    }

    /**
     * setup runs the activity through create, start and resume and makes it visible; idling then
     * runs what it posted to the main looper.
     */
    private fun home(intent: Intent? = null): HomeActivity =
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get().also { Host.idle() }

    /** The intro page on screen. */
    private fun IntroActivity.page(): View {
        val pager = findViewById<ViewPager>(R.id.pager)
        // The fragment for the current page comes from the pager's adapter; requireView throws if
        // that fragment has no view yet.
        return (pager.adapter as AbsFragmentPagerAdapter).getFragment(pager.currentItem)!!.requireView()
    }

    /**
     * Clicks through the view's listener, then idles so posted work and opened dialogs take effect
     * before the next step.
     */
    private fun tap(view: View) {
        view.performClick()
        Host.idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Granted before: the app asks nothing. */
    private fun grantLocation() = shadowOf(Host.context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Throws if the latest dialog is not an AlertDialog, so it must follow a step that shows one.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The first intro steps up to the permission list: start, accept the warning, one page turn.
     */
    private fun introAtPermissions(): IntroActivity {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        tap(intro.page().findViewById(R.id.start))
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.proceed))
        tap(intro.page().findViewById(R.id.buttonHolder))
        return intro
    }

    /** An app whose activity views links of the schemes. */
    private fun installActivity(packageName: String, vararg schemes: String) {
        // A component named after the package; it is only registered with the package manager,
        // never loaded.
        val activity = ComponentName(packageName, "$packageName.Main")
        val packages = shadowOf(Host.context.packageManager)
        packages.addActivityIfNotPresent(activity)
        // The DEFAULT category is needed for an implicit startActivity to resolve to it.
        packages.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            schemes.forEach { addDataScheme(it) }
        })
    }

    /**
     * Every row must be laid out, since findViewByPosition returns null for the others and the !!
     * then throws.
     */
    private fun RecyclerView.checks() =
        (0 until adapter!!.itemCount).map { layoutManager!!.findViewByPosition(it)!!.findViewById<CheckBox>(R.id.checkbox).isChecked }

    private fun tapRow(rows: RecyclerView, position: Int) {
        val row = rows.layoutManager!!.findViewByPosition(position)!!
        // row.x and row.y are relative to the list, so the centre is in the list's own
        // coordinates, which its touch dispatch expects.
        val x = row.x + row.width / 2f
        val y = row.y + row.height / 2f
        // Down at 0 ms and up at 50 ms at the same point, a short tap with no movement.
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0))
        Host.idle()
    }

    /** The user pulls the page down and lets go. */
    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        // The finger starts 10 px from the top and moves 60 px every 20 ms for ten steps, ending
        // at 610 px after 200 ms; the release comes at 250 ms.
        val x = layout.width / 2f
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (step in 1..10) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, step * 20L, MotionEvent.ACTION_MOVE, x, 10f + step * 60, 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 250, MotionEvent.ACTION_UP, x, 610f, 0))
        // A second of idle time lets the spinner animate and the refresh callback run.
        Host.idle(Duration.ofSeconds(1))
    }

    /** As the system's answer does (Host.answerPermissions doesn't): the activity may ask again later. */
    private fun answerPermissions(activity: Activity, allow: Boolean = true) {
        Host.answerPermissions(activity, allow)
        // The field is private to Activity, hence reflection with isAccessible; while it stays
        // set, Activity ignores any new permission request.
        Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.setBoolean(activity, false)
    }

    /** The user connects the Fit account from the settings: sign-in, then consent. */
    private fun connectFit(home: HomeActivity) {
        tap(home.findViewById(R.id.fitStatus1))
        // The first answer is the sign-in screen, the second the consent it starts next.
        Host.answerStartedScreen(home)
        Host.answerStartedScreen(home)
        // The status text confirms both answers went through.
        assertEquals("Connected", home.text(R.id.fitStatus1))
    }

    /** Today's walk in the Fit history (once per run: the history is process-wide). */
    private fun recordTodayInFit() {
        // The !! fails unless a sign-in was answered since setup revoked access.
        val history = Fitness.getHistoryClient(Host.context, GoogleSignIn.getLastSignedInAccount(Host.context)!!)
        // A recorded steps total means an earlier test already inserted today's walk.
        if (history.readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA).result!!.dataPoints.isNotEmpty()) return
        fun insert(type: DataType, field: Field, value: Float) {
            val set = DataSet.create(type)
            // Each set holds one data point with the value in its single field.
            set.add(set.createDataPoint().apply { getValue(field).setFloat(value) })
            history.insertData(set)
        }
        // 1234 steps, 2500 m and 152.9 kcal, the figures the tests expect.
        insert(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS, 1234f)
        insert(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE, 2500f)
        insert(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES, 152.9f)
    }
}
