/*
 * Keeps one selected weather provider, chosen from saved preferences, and republishes its
 * current-weather results; instances come from the companion `SingletonHolder`, which builds them
 * from a `Context`. On construction `initProvider` reads the unit and provider id from
 * `PreferencesManager` and builds the provider. `setUnit` saves the new unit and then rebuilds.
 * `updateAll` forwards a location to the provider, which calls back `onCurrentWeatherUpdated`.
 */
package com.melmenia.primarypremium.weather

import android.content.Context
import androidx.lifecycle.MutableLiveData
import ch.belvavio.core.utils.SingletonHolder
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.weather.model.CurrentWeather
import com.melmenia.primarypremium.weather.provider.DarkSkyApiProvider
import com.melmenia.primarypremium.weather.provider.IWeatherProvider
import com.melmenia.primarypremium.weather.provider.OpenWeatherMapProvider
import com.melmenia.primarypremium.weather.provider.TestWeatherProvider

class WeatherController private constructor(private val context: Context): IWeatherProvider.OnWeatherUpdateListener {

    private val TAG = WeatherController::class.java.simpleName

    private var selectedProvider : Int = 0
    private var selectedUnit : Int = 0
    /**
     * Assigned during `init` through `initProvider`, so it is set before any public method can
     * run.
     */
    private lateinit var weatherProvider : IWeatherProvider

    companion object: SingletonHolder<WeatherController, Context>(::WeatherController)

    var currentWeatherLiveData = MutableLiveData<CurrentWeather>()

    init {
        initProvider()
    }

    private fun initProvider() {
        selectedUnit = PreferencesManager.getWeatherUnit(context)
        selectedProvider = PreferencesManager.getWeatherProviderApi(context)
        setProvider(selectedProvider)
    }

    /**
     * Uses the `selectedUnit` field, so the unit must be loaded first. Id 2 gives Dark Sky, 3
     * gives the test provider, and any other id gives OpenWeatherMap. The parameter shadows the
     * field, which keeps its old value.
     */
    fun setProvider(selectedProvider: Int) {
        weatherProvider = when(selectedProvider) {
            2 -> DarkSkyApiProvider()
            3 -> TestWeatherProvider()
            else -> OpenWeatherMapProvider()
        }
        weatherProvider.setUnits(selectedUnit)
        // Each call builds a new provider, and this registration is what routes its results to
        // `onCurrentWeatherUpdated`.
        weatherProvider.weatherUpdateListener = this
    }

    fun setUnit(unit: Int) {
        // Saved first because `initProvider` re-reads the unit from preferences. It also re-reads
        // the provider id, so a provider chosen by `setProvider` but never saved is replaced by
        // the saved one.
        PreferencesManager.saveWeatherUnit(context, unit)
        initProvider()
    }

    fun updateAll(lat: Double, lon: Double) {
        weatherProvider.updateWeather(lat, lon)
    }

    override fun onCurrentWeatherUpdated(currentWeather: CurrentWeather) {
        PreferencesManager.saveCurrentWeather(context, currentWeather)
        // Persisted before posting; `postValue` lets the callback arrive off the main thread.
        currentWeatherLiveData.postValue(currentWeather)
    }

}
