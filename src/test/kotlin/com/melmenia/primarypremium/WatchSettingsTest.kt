/*
 * Drives the watch face's settings screens on the phone under Robolectric and checks, for each
 * user action, what PreferencesManager saves, what the screen shows and what reaches the watch
 * over the Wearable data layer. A listener added before each test records every changed data item
 * in sent, and received waits on that list and reads back the REQUEST_CODE of each item in arrival
 * order. Screens opened for a result go through answer, which builds the started activity, lets
 * the test act on it and returns its result code and intent to the caller. Setting rows are found
 * by their config id through getConfigs, not by a fixed position.
 */
package com.melmenia.primarypremium

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.soon.weather.TestWeatherServer
import com.android.billingclient.api.PurchaseStore
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.melmenia.primarypremium.config.activitiy.ActivityConfig
import com.melmenia.primarypremium.config.activitiy.ConfigOptionChooserActivity
import com.melmenia.primarypremium.config.activitiy.FitPermissionActivity
import com.melmenia.primarypremium.config.activitiy.WeatherConfigActivity
import com.melmenia.primarypremium.config.getConfigs
import com.melmenia.primarypremium.location.LocationPermissionActivity
import com.melmenia.primarypremium.location.LocationSearchActivity
import com.melmenia.primarypremium.permission.PermissionManager
import com.melmenia.primarypremium.promo.PromotionInputActivity
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.weather.DataUpdateManager
import com.melmenia.primarypremium.weather.WeatherController
import com.melmenia.primarypremium.weather.model.CurrentWeather
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * JUnit builds a new instance for each test method, so sent and the watch listener start empty in
 * every test.
 */
@RunWith(RobolectricTestRunner::class)
class WatchSettingsTest {

    /** What the watch face receives over the data layer: the path and the item's map. */
    private val sent = ArrayList<Pair<String, DataMap>>()
    /**
     * Plays the watch's side of the data layer. The path is taken with !!, so an item without a
     * path fails the test at this point.
     */
    private val watch = object : DataClient.OnDataChangedListener {
        override fun onDataChanged(dataEvents: DataEventBuffer) {
            for (event in dataEvents) sent.add(event.dataItem.uri.path!! to DataMapItem.fromDataItem(event.dataItem).dataMap)
        }
    }

    /**
     * TestWeatherServer.start only starts the server and sets the base URL properties while they
     * are unset, so the first test sets them and later tests reuse the same server.
     */
    @Before
    fun listen() {
        TestWeatherServer.start()
        Wearable.getDataClient(Host.context).addListener(watch)
    }

    /**
     * Removes this instance's listener so later tests cannot add items to this list. It also
     * clears the store, because buyPremium and the buy-row test record a purchase in it.
     */
    @After
    fun reset() {
        Wearable.getDataClient(Host.context).removeListener(watch)
        PurchaseStore.clear()
    }

    /** Waits until this many items have reached the watch and gives their request codes. */
    private fun received(count: Int): List<Int> {
        Host.waitFor("$count items") { sent.size >= count }
        return sent.map { it.second.getInt("REQUEST_CODE") }
    }

    private fun startConfig() = Robolectric.buildActivity(ActivityConfig::class.java).setup().get()

    private fun grantLocation() =
        shadowOf(Host.context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /** The list's row at the position, scrolled into view as the user would. */
    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The row is
        // scrolled to and the looper idled for 100 ms first, and the !! makes a missing row fail
        // here.
        list.scrollToPosition(position)
        Host.idle(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tap(screen: Activity, listId: Int, position: Int) {
        row(screen.findViewById(listId), position).performClick()
        Host.idle()
    }

    /**
     * indexOfFirst returns -1 for an id that is not in getConfigs, and row then fails on that
     * position.
     */
    private fun settingRow(config: ActivityConfig, id: Int) =
        row(config.findViewById(R.id.recyclerView), getConfigs(config).indexOfFirst { it.id == id })

    private fun tapSetting(config: ActivityConfig, id: Int) {
        settingRow(config, id).performClick()
        Host.idle()
    }

    private fun subtitle(config: ActivityConfig, id: Int) =
        settingRow(config, id).findViewById<TextView>(R.id.subtitleView).text.toString()

    /**
     * Scrolls to each position in turn, so rows below the first screen are read as well.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.titleView).text.toString() }

    /** Opens the screen the caller started for a result, lets the user act on it and hands its result back. */
    private fun answer(caller: Activity, act: (Activity) -> Unit): Activity {
        // Taking nextStartedActivityForResult removes it, so a second call to answer handles the
        // next screen the caller started. The result is handed back only after act, so the caller
        // receives whatever act leaves in the screen's result code and intent.
        val started = shadowOf(caller).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(started.intent.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, started.intent).setup().get()
        Host.idle()
        act(screen)
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        Host.idle()
        return screen
    }

    /** The user pays through the buy row (the store holds the purchase), with location granted. */
    private fun buyPremium(config: ActivityConfig) {
        // The purchase is recorded before the tap, and location is granted because the buy row
        // without it opens LocationPermissionActivity instead, as buyRowNeedsLocation shows.
        PurchaseStore.recordPurchase("primary_premium")
        grantLocation()
        tapSetting(config, 800)
    }

    @Test
    fun settingsListShowsItsRowsAndEachToggleReachesTheWatch() {
        val config = startConfig()
        assertEquals(getConfigs(config).map { it.title }, titles(config.findViewById(R.id.recyclerView)))

        tapSetting(config, 200)
        assertEquals(listOf(902), received(1))
        assertEquals(12, PreferencesManager.getTimeFormat(config))
        assertEquals("12 hours", subtitle(config, 200))
        assertEquals("/watch_face_config/primary/settings/config", sent[0].first)

        tapSetting(config, 400)
        assertEquals(904, received(2)[1])
        assertEquals(config.getString(R.string.on), subtitle(config, 400))

        // The range starts at 3 because items 1 and 2 were sent by the earlier taps, so
        // received(it)[it - 1] is always the newest item. Four taps read statuses 1, 2, 4 and 3,
        // and each tap sends code 545.
        val statuses = (3..6).map {
            tapSetting(config, 1000)
            assertEquals(545, received(it)[it - 1])
            PreferencesManager.getNotificationStatus(config)
        }
        assertEquals(listOf(1, 2, 4, 3), statuses)
        assertEquals(config.getString(R.string.notif_both), subtitle(config, 1000))
    }

    @Test
    fun screenTimeChosenAfterConfirmingIsSavedReturnedAndForwarded() {
        val config = startConfig()
        // The first result is the confirmation screen: okay sends 900. Its handling starts the
        // time chooser, which the next answer picks up.
        tapSetting(config, 100)
        answer(config) { it.findViewById<View>(R.id.okBtn).performClick() }
        assertEquals(listOf(900), received(1))

        // Position 3 in the chooser saves 15 seconds. The two codes after 900 are both 901, so the
        // choice reaches the watch twice.
        val chooser = answer(config) { tap(it, R.id.settingView, 3) }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).resultCode)
        assertEquals(15, PreferencesManager.getScreenTime(config))
        assertEquals(listOf(901, 901), received(3).drop(1))
        assertEquals("15 seconds", subtitle(config, 100))
    }

    @Test
    fun weatherAndFitChoosersToggleTheirSettingsInPlace() {
        val config = startConfig()
        tapSetting(config, 500)
        val weather = answer(config) { tap(it, R.id.settingView, 1) }
        assertEquals(1, PreferencesManager.getWeatherUnit(config))
        assertEquals(listOf(603), received(1))
        // After a choice the weather chooser stays open, unlike the screen-time chooser.
        assertFalse(weather.isFinishing)

        // Before buying premium, the Fit row only shows a toast and starts no screen.
        tapSetting(config, 600)
        assertEquals("Buy premium to unlock", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(config).nextStartedActivityForResult)

        buyPremium(config)
        tapSetting(config, 600)
        // Position 3 sets distance unit 1 and sends 903. Position 2 sets data source 2. Position 1
        // starts FitPermissionActivity as a plain start, not for a result.
        val fit = answer(config) { tap(it, R.id.settingView, 3) }
        assertEquals(1, PreferencesManager.getDistanceUnit(config))
        assertEquals(listOf(603, 903), received(2))
        tap(fit, R.id.settingView, 2)
        assertEquals(2, PreferencesManager.getFitDataSource(config))
        tap(fit, R.id.settingView, 1)
        assertEquals(FitPermissionActivity::class.java.name, shadowOf(fit).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchedCityBecomesTheCustomWeatherPlace() {
        grantLocation()
        val settings = Robolectric.buildActivity(WeatherConfigActivity::class.java).setup()
        val weather = settings.get()
        // Turning on the custom location before any place is saved is refused with a toast.
        weather.findViewById<View>(R.id.rlUseCustom).performClick()
        assertEquals("Please set a custom location first", ShadowToast.getTextOfLatestToast())

        weather.findViewById<View>(R.id.rlCustomLocation).performClick()
        val searchIntent = shadowOf(weather).nextStartedActivity
        val search = Robolectric.buildActivity(LocationSearchActivity::class.java, searchIntent).setup().get()
        search.findViewById<EditText>(R.id.etSearch).apply {
            setText("zur")
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        Host.idle()
        val suggestions = search.findViewById<RecyclerView>(R.id.suggestionView)
        assertEquals(1, suggestions.adapter!!.itemCount)
        val city = row(suggestions, 0)
        assertEquals("Zurich", city.findViewById<TextView>(R.id.tvPrimaryAddress).text.toString())
        // A second search posts its results again. runOneTask runs a single task, so the new list
        // is not laid out yet. The click on the earlier row view comes before the click on the
        // current row, and only then is the screen expected to finish with Zurich saved.
        search.findViewById<EditText>(R.id.etSearch).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).runOneTask() // the results again, not laid out yet
        city.performClick()
        row(suggestions, 0).performClick()
        Host.idle()
        assertTrue(search.isFinishing)
        val place = PreferencesManager.getCustomPlace(weather)!!
        // The coordinates are compared to six decimal places.
        assertEquals(47.3769, place.lat!!, 1e-6)
        assertEquals(8.5417, place.lon!!, 1e-6)

        // The address appears only after a pause and resume, once the screen reads the saved place
        // again.
        settings.pause().resume()
        Host.idle()
        assertEquals("Zurich, Switzerland", weather.findViewById<TextView>(R.id.tvAddress).text.toString())
        val useCustom = weather.findViewById<CheckBox>(R.id.cbCustomLoc)
        // Each click flips both the check box and the saved status, so two clicks return them to
        // off.
        weather.findViewById<View>(R.id.rlUseCustom).performClick()
        assertTrue(useCustom.isChecked && PreferencesManager.getCustomPlaceStatus(weather))
        weather.findViewById<View>(R.id.rlUseCustom).performClick()
        assertFalse(useCustom.isChecked || PreferencesManager.getCustomPlaceStatus(weather))
        // Set here on the main thread: a fetch posted as an earlier test ended may never arrive.
        val live = WeatherController.getInstance(weather).currentWeatherLiveData
        val info = weather.findViewById<TextView>(R.id.weatherInfo)
        // 21.7 is shown as "21°", so the fraction is dropped rather than rounded up.
        live.value = CurrentWeather(1, null, null, "Zurich", 21.7)
        assertEquals("21°", info.text.toString())
        // After the screen is destroyed, setting the same value again leaves the cleared text
        // empty, so the screen's observer no longer runs.
        settings.pause().stop().destroy()
        info.text = ""
        live.value = live.value // the weather again, after the screen has closed
        assertEquals("", info.text.toString())
    }

    @Test
    fun buyRowNeedsLocationThenMakesPremiumOnlyAfterAPurchase() {
        val config = startConfig()
        val list = config.findViewById<RecyclerView>(R.id.recyclerView)
        // Without the location permission, the buy row opens the permission screen first.
        tapSetting(config, 800)
        assertEquals(LocationPermissionActivity::class.java.name, shadowOf(config).nextStartedActivity.component!!.className)

        grantLocation()
        tapSetting(config, 800)
        // With location granted but nothing in the store, premium stays off and both the buy row
        // and the promotion row stay listed.
        assertFalse(PreferencesManager.getPremiumStatus(config))
        val buyRows = listOf(config.getString(R.string.setting_buy), config.getString(R.string.setting_promotion))
        assertTrue(titles(list).containsAll(buyRows))

        PurchaseStore.recordPurchase("primary_premium")
        tapSetting(config, 800)
        assertTrue(PreferencesManager.getPremiumStatus(config))
        // After the purchase, the adapter holds every config and neither buy row is among the
        // titles.
        assertEquals(getConfigs(config).size, list.adapter!!.itemCount)
        assertTrue(titles(list).none { it in buyRows })
    }

    @Test
    fun promotionCodesAreRefused() {
        val config = startConfig()
        tapSetting(config, 8971)
        // An empty code and an unknown code each get their own toast, and the screen stays open on
        // both.
        val promo = answer(config) { screen ->
            val submit = screen.findViewById<View>(R.id.btSubmit)
            submit.performClick()
            assertEquals("Please enter a promotion code", ShadowToast.getTextOfLatestToast())
            screen.findViewById<EditText>(R.id.etPromoCode).setText("PREMIUM-FOR-FREE")
            submit.performClick()
            assertEquals("This promotion code is not valid", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(promo.isFinishing)
        assertNotEquals(Activity.RESULT_OK, shadowOf(promo).resultCode)
        assertFalse(PreferencesManager.getPremiumStatus(config))
    }

    @Test
    fun moreDialsRowAndAStartUrlOpenTheStore() {
        val config = startConfig()
        tapSetting(config, 700)
        val page = shadowOf(config).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        // The dials row opens the store's developer page through ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", page.dataString)

        // A start intent with KEY_URL makes the settings screen open that package's market page.
        val intent = Intent().putExtra(ActivityConfig.KEY_URL, "com.example.dial")
        val fromPush = Robolectric.buildActivity(ActivityConfig::class.java, intent).setup().get()
        assertEquals("market://details?id=com.example.dial", shadowOf(fromPush).nextStartedActivity.dataString)
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves the intent. The row then shows its error toast instead of opening the page.
        shadowOf(Host.context as Application).checkActivities(true) // no app views the link
        tapSetting(config, 700)
        assertEquals("Unable to load, Please try again later!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fitAccountSignsInWithConsentShowsTheAccountAndLogsOut() {
        val login = Robolectric.buildActivity(FitPermissionActivity::class.java).setup().get()
        // The login screen asks for a permission when it is created, and that request is granted
        // first.
        Host.answerPermissions(login)
        assertEquals(View.GONE, login.findViewById<View>(R.id.logout).visibility)
        login.findViewById<View>(R.id.login).performClick()
        // Sign-in is two screens in turn, account choice and then consent, and each result is
        // handed back before the screen finishes.
        Host.answerStartedScreen(login)
        Host.answerStartedScreen(login)
        assertTrue(login.isFinishing)

        // A new instance reads the signed-in account from GoogleSignIn, so it shows the account
        // without a new sign-in.
        val account = Robolectric.buildActivity(FitPermissionActivity::class.java).setup().get()
        Host.idle()
        val info = account.findViewById<TextView>(R.id.info)
        assertTrue(info.text.endsWith("You are logged in to fit using user@example.com"))
        account.findViewById<View>(R.id.logout).performClick()
        Host.idle()
        assertEquals(View.VISIBLE, account.findViewById<View>(R.id.login).visibility)
        assertTrue(info.text.startsWith("You are not logged in"))
        assertNull(GoogleSignIn.getLastSignedInAccount(account))
    }

    @Test
    fun locationScreenSendsNothingOnDenialAndOnGrantSwapsAllowForOkay() {
        val denied = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        denied.findViewById<View>(R.id.btAllow).performClick()
        Host.idle()
        // The denial is answered, then the test sleeps and idles so any background send would have
        // time to arrive before the list is checked.
        Host.answerPermissions(denied, allow = false)
        Thread.sleep(200)
        Host.idle()
        assertTrue("nothing sent on denial", sent.isEmpty())

        val screen = Robolectric.buildActivity(LocationPermissionActivity::class.java).setup().get()
        val allow = screen.findViewById<View>(R.id.btAllow)
        val okay = screen.findViewById<View>(R.id.btOkay)
        allow.performClick()
        Host.idle()
        val asked = shadowOf(screen).lastRequestedPermission.requestedPermissions
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.toList())

        // The face has started the updates, and the device knows where it is.
        DataUpdateManager.getInstance(Host.context)
        Host.setDeviceLocation(-13.5319, -71.9675)
        TestWeatherServer.server.asked.clear()
        Host.answerPermissions(screen)
        assertEquals(View.GONE, allow.visibility)
        assertEquals(View.VISIBLE, okay.visibility)
        assertEquals(screen.getString(R.string.location_permission_granted), screen.findViewById<TextView>(R.id.info).text)
        assertEquals(true, PermissionManager.locationPermissionLiveData.value)
        // The grant sends code 999 and triggers exactly two fetches, both at the device position.
        assertEquals(listOf(999), received(1))
        Host.waitFor("the grant's two weather fetches") { TestWeatherServer.server.asked.size >= 2 }
        assertEquals(List(2) { -13.5319 to -71.9675 }, TestWeatherServer.server.asked)
        okay.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onlyOkResultsAreForwardedToTheWatch() {
        val config = startConfig()
        tapSetting(config, 100)
        // Closing the confirmation screen sends nothing and starts no chooser.
        answer(config) { it.findViewById<View>(R.id.closeBtn).performClick() }
        assertNull(shadowOf(config).nextStartedActivityForResult)

        tapSetting(config, 8971)
        val promotion = shadowOf(config).nextStartedActivityForResult.intent
        // The promotion screen's OK result, even with null data, sends 1500. The later sleep and
        // idle check that nothing else follows.
        shadowOf(config).receiveResult(promotion, Activity.RESULT_OK, null)
        assertEquals(listOf(1500), received(1))
        Thread.sleep(200)
        Host.idle()
        assertEquals(1, sent.size)
    }
}
