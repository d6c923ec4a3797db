/*
 * Keeps location and weather data fresh by chaining the two controllers. A location fix triggers a
 * weather fetch, and each new current-weather value marks the weather as updated. Updates start
 * from a granted location permission, from requestDataUpdate codes, or from onTimeTick when either
 * UpdateChecker allows another update. Instances come from the companion holder. The observers
 * registered with observeForever are not removed here, so they stay for the instance's lifetime.
 */
package com.melmenia.primarypremium.weather

import android.content.Context
import android.util.Log

import androidx.lifecycle.Observer

import ch.belvavio.core.utils.SingletonHolder

import com.melmenia.primarypremium.location.LocationController
import com.melmenia.primarypremium.permission.PermissionManager
import com.melmenia.primarypremium.utility.UpdateChecker
import com.melmenia.primarypremium.weather.model.CurrentWeather

class DataUpdateManager private constructor(private val context: Context) {

    private val TAG = this.javaClass.simpleName

    private var isPermissionAsked = false

    /**
     * Both checkers are built with 3600. hasUpdated() is called after each successful update, and
     * canUpdate() is polled in onTimeTick.
     */
    private val locationAutomaticChecker = UpdateChecker(3600)
    private val weatherAutomaticChecker = UpdateChecker(3600)

    /**
     * Set by hasUpdated for each kind of weather data received.
     */
    private var isCurrentUpdated: Boolean = false
    private var isHourlyUpdated: Boolean = false
    private var isDailyUpdated: Boolean = false

    private val weatherController = WeatherController.getInstance(context)
    /**
     * The listener is attached while this property initialises, before init runs.
     * weatherController is declared first, so it already exists when the listener's
     * requestWeatherUpdate uses it.
     */
    private val locationController = LocationController.getInstance(context).apply {
        setLocationListener(object: LocationController.LocationListener{
            override fun onNewLocation(lat: Double, lon: Double) {
                Log.i(TAG, "New location received")
                locationAutomaticChecker.hasUpdated()
                requestWeatherUpdate()
            }

            // A failed fix does not mark locationAutomaticChecker and does not request weather.
            override fun onLocationFailed() {
                Log.i(TAG, "Location not found")
            }

        })
    }

    init {
        // Fires again whenever the permission value changes. A grant starts a location update,
        // which then leads to a weather update through onNewLocation.
        PermissionManager.locationPermissionLiveData.observeForever(object : Observer<Boolean> {
            override fun onChanged(isPermissionGranted: Boolean) {
                if (isPermissionGranted) updateLocation("Request location from permission granted")
            }
        })
        subscribeToWeatherChanges()
    }

    private fun subscribeToWeatherChanges() {
        weatherController.currentWeatherLiveData.observeForever(object : Observer<CurrentWeather?> {
            override fun onChanged(t: CurrentWeather?) {
                hasUpdated("current")
                weatherAutomaticChecker.hasUpdated()
            }
        })
    }

    /**
     * Records which kind of data arrived, ignoring unknown names. The weather checker is marked
     * once all three flags are set.
     */
    private fun hasUpdated(data: String){
        when(data){
            "hourly" -> isHourlyUpdated = true
            "daily" -> isDailyUpdated = true
            "current" -> isCurrentUpdated = true
        }
        if(isCurrentUpdated && isHourlyUpdated && isDailyUpdated) weatherAutomaticChecker.hasUpdated()
    }

    /**
     * Only codes 2, 4, 5 and 6 are handled; any other value does nothing. Code 2 fetches weather
     * for the current coordinates without asking for a new fix. Codes 4, 5 and 6 refresh the
     * location first, and the weather follows from onNewLocation.
     */
    fun requestDataUpdate(request: Int){
        when(request){
            // forced weather update
            2 -> {
                Log.i(TAG, "Request forced weather update")
                weatherController.updateAll(locationController.getLatitudeBasedOnSetting(), locationController.getLongitudeBasedOnSetting())
            }

            4 -> {
                updateLocation("Request location update from custom place on")
            }

            5 -> {
                updateLocation("Request location update from custom place off")
            }

            6 -> {
                updateLocation("Request location update from weather provider change")
            }
        }
    }

    private fun updateLocation(message: String){
        // Asks for the permission only once; afterwards the update is attempted anyway
        if (!PermissionManager.isLocationPermissionGranted(context) && !isPermissionAsked) {
            isPermissionAsked = true
            PermissionManager.askLocationpermission(context)
            // Returns without updating. If the user grants the permission, the observer in init
            // calls updateLocation again.
            return
        }
        Log.i(TAG, message)
        locationController.updateLocation()
    }

    private fun requestWeatherUpdate(){
        Log.i(TAG, "Request weather update")
        weatherController.updateAll(locationController.getLatitudeBasedOnSetting(), locationController.getLongitudeBasedOnSetting())
    }

    fun onTimeTick(){
        // Either checker allowing an update triggers a location request, because every new fix
        // also brings a weather refresh.
        if(locationAutomaticChecker.canUpdate() || weatherAutomaticChecker.canUpdate()) {
            updateLocation("Request automatic location update")
        }
    }

    companion object : SingletonHolder<DataUpdateManager, Context>(::DataUpdateManager)

}
