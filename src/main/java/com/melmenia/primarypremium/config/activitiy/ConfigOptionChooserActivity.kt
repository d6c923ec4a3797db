/*
 * Shows a list of settings chosen by the request code passed in EXTRA_REQ and reacts to taps on
 * them. Toggle items flip a stored preference and rebuild the list while the screen stays open,
 * and most of them also send the change through updateConfigDataItem. Choice items save the value
 * and close with RESULT_OK. The weather menu opens this same activity for the provider list with
 * startActivityForResult, and onActivityResult rebuilds the weather list when that child returns
 * OK. Every list change goes through the shared configAdapter.
 */
package com.melmenia.primarypremium.config.activitiy

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.wear.widget.WearableLinearLayoutManager
import androidx.wear.widget.WearableRecyclerView
import ch.belvavio.core.utils.DataSender
import com.google.android.gms.wearable.DataMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.config.Config
import com.melmenia.primarypremium.config.ConfigAdapter
import com.melmenia.primarypremium.config.REQ_DISTANCE_UNIT
import com.melmenia.primarypremium.config.REQ_FIT_SETTINGS
import com.melmenia.primarypremium.config.REQ_NOTIF_MENU
import com.melmenia.primarypremium.config.REQ_SCREEN_TIME
import com.melmenia.primarypremium.config.REQ_WEATHER
import com.melmenia.primarypremium.config.REQ_WEATHER_PROVIDER
import com.melmenia.primarypremium.config.REQ_WEATHER_UNIT
import com.melmenia.primarypremium.config.getFitSettings
import com.melmenia.primarypremium.config.getNotificationsOptions
import com.melmenia.primarypremium.config.getScreenTimes
import com.melmenia.primarypremium.config.getWeatherProviders
import com.melmenia.primarypremium.config.getWeatherSettings
import com.melmenia.primarypremium.firebase.FirebaseEventLogger
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.weather.DataUpdateManager
import com.melmenia.primarypremium.weather.WeatherController

class ConfigOptionChooserActivity : AppCompatActivity(), ConfigAdapter.ItemClickListener<Config> {

    private lateinit var mDataUpdateManager: DataUpdateManager
    /**
     * Set in onCreate from EXTRA_REQ, defaulting to 0, and decides both which list is shown and
     * how taps are handled.
     */
    private var reqCode: Int = 0
    private var isCustomPlaceOn: Boolean = false
    private val configAdapter = ConfigAdapter()

    companion object{
        const val EXTRA_REQ = "request"
        const val EXTRA_DATA = "data"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_options)

        findViewById<WearableRecyclerView>(R.id.settingView).run {
            layoutManager = WearableLinearLayoutManager(this@ConfigOptionChooserActivity)
            adapter = configAdapter
        }

        mDataUpdateManager = DataUpdateManager.getInstance(applicationContext)

        reqCode = intent.getIntExtra(EXTRA_REQ, 0)

        // Options shown depend on the request code this activity was started with
        val dataSource = when (reqCode) {
            REQ_WEATHER->getWeatherSettings(this)
            REQ_WEATHER_PROVIDER->getWeatherProviders(this)
            REQ_FIT_SETTINGS->getFitSettings(this)
            REQ_NOTIF_MENU->getNotificationsOptions(this)
            REQ_SCREEN_TIME->getScreenTimes(this)
            else->arrayListOf()
        }
        // An unknown or missing request code gives an empty list, so no item can be tapped.
        configAdapter.setConfigOptions(dataSource)
        configAdapter.itemClickListener = this@ConfigOptionChooserActivity

    }

    override fun onResume() {
        super.onResume()

        isCustomPlaceOn = PreferencesManager.getCustomPlaceStatus(this)
    }

    /**
     * Branches ending in return keep this screen open. Screen time, weather provider and any
     * unmatched code fall through to finish with an empty RESULT_OK intent.
     */
    override fun onItemClick(position: Int, item: Config) {

        val intent = Intent()

        when (reqCode) {
            REQ_WEATHER->{
                // Item ids pick the action: 503 toggles the unit, 501 opens WeatherConfigActivity,
                // and 502 opens the provider list as a child of this activity.
                when(item.id) {
                    503->{
                        toggleWeatherUnit()
                    }
                    501 -> {
                        startActivity(Intent(this, WeatherConfigActivity::class.java))
                    }
                    502 -> {
                        startOptionChooserIntent(REQ_WEATHER_PROVIDER)
                    }
                }
                return
            }

            REQ_SCREEN_TIME->{
                FirebaseEventLogger.getInstance(FirebaseAnalytics.getInstance(this)).run {
                    // The chosen value is logged as a string before it is saved and sent.
                    logScreenTime(item.value.toString())
                }

                PreferencesManager.saveScreenTime(this, item.value)
                updateConfigDataItem(REQ_SCREEN_TIME)
            }

            REQ_WEATHER_PROVIDER->{

                // The controller is switched at once, and the same value is saved through
                // PreferencesManager before a data update is requested.
                WeatherController.getInstance(applicationContext).setProvider(item.value)

                PreferencesManager.saveWeatherProviderApi(applicationContext, item.value)
                mDataUpdateManager.requestDataUpdate(6)
            }
            REQ_NOTIF_MENU->{
                when(item.id) {
                    1001->{
                        toggleTopIcon()
                    }

                    1002->{
                        toggleBottomIcon()
                    }
                }
                return
            }
            REQ_FIT_SETTINGS->{
                when(item.id) {
                    300->{
                        toggleDistanceUnit()
                    }
                    602->{
                        toggleFitDataSource()
                    }
                    601->{
                        startActivity(Intent(this, FitPermissionActivity::class.java))
                    }
                }
                return
            }
        }

        // The result carries no extras; the caller only sees RESULT_OK, which for the provider
        // list makes the parent rebuild its weather settings.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Flips the stored flag, then initIconsSetting rebuilds the list and sends REQ_NOTIF_MENU.
     */
    private fun toggleTopIcon() {
        val isShown = PreferencesManager.isTopIconShown(this)
        PreferencesManager.saveTopIcons(this, !isShown)

        initIconsSetting()
    }


    private fun toggleBottomIcon() {
        val isShown = PreferencesManager.isBottomIconShown(this)
        PreferencesManager.saveBottomIcons(this, !isShown)

        initIconsSetting()
    }


    private fun toggleWeatherUnit() {
        val unit = PreferencesManager.getWeatherUnit(this)

        // 2 becomes 1 and any other value becomes 2, so 1 goes to 2 and a stored 0 also goes to 2.
        // The distance and fit source toggles below use the same rule.
        val newUnit = if(unit == 2) 1 else 2

        PreferencesManager.saveWeatherUnit(this, newUnit)

        initWeatherSetting()
    }

    private fun toggleDistanceUnit() {
        val unit = PreferencesManager.getDistanceUnit(this)
        val nextUnit = if(unit == 2) 1 else 2

        PreferencesManager.saveDistanceUnit(this, nextUnit)

        // Unlike toggleFitDataSource, this change is also sent out under REQ_DISTANCE_UNIT before
        // the fit list is rebuilt.
        updateConfigDataItem(REQ_DISTANCE_UNIT)

        configAdapter.setConfigOptions(getFitSettings(applicationContext))
    }

    /**
     * Only the local preference and the fit list change; nothing is sent through
     * updateConfigDataItem.
     */
    private fun toggleFitDataSource() {

        val fitDataSource = PreferencesManager.getFitDataSource(this)
        val nextSource = if(fitDataSource == 2) 1 else 2

        PreferencesManager.saveFitDataSource(this, nextSource)

        configAdapter.setConfigOptions(getFitSettings(applicationContext))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Non-OK results are ignored. REQ_WEATHER_PROVIDER rebuilds the weather list from current
        // settings, and REQ_WEATHER_UNIT also sends a unit update through initWeatherSetting.
        if(resultCode == RESULT_OK) {
            when(requestCode) {
                REQ_WEATHER_PROVIDER->{
                    configAdapter.setConfigOptions(getWeatherSettings(this))
                }

                REQ_WEATHER_UNIT->{
                    initWeatherSetting()
                }
            }
        }
    }

    /**
     * The request code doubles as the startActivityForResult code, so onActivityResult can tell
     * which child returned; data defaults to -1.
     */
    private fun startOptionChooserIntent(reqCode: Int, data: Int = -1) {
        Intent(this, ConfigOptionChooserActivity::class.java).let {
            it.putExtra(EXTRA_REQ, reqCode)
            it.putExtra(EXTRA_DATA, data)

            startActivityForResult(it, reqCode)
        }
    }

    private fun initIconsSetting() {
        configAdapter.setConfigOptions(getNotificationsOptions(this))

        updateConfigDataItem(REQ_NOTIF_MENU)
    }

    private fun initWeatherSetting() {
        configAdapter.setConfigOptions(getWeatherSettings(this))
        updateConfigDataItem(REQ_WEATHER_UNIT)
    }


    /**
     * Builds a DataMap with the request code and the stored ensure flag and starts a DataSender
     * for it on the fixed settings path. Inside apply, this is the DataMap, so the activity must
     * be named explicitly.
     */
    private fun updateConfigDataItem(reqCode: Int) {

        val configKeysMap = DataMap().apply {
            putInt("REQUEST_CODE", reqCode)
            putString("EnsureFlag", PreferencesManager.getEnsureFlag(this@ConfigOptionChooserActivity))
        }

        DataSender(
            "/watch_face_config/primary/settings/config", configKeysMap, applicationContext
        ).start()
    }

}
