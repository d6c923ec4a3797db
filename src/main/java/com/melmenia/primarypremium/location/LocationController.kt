/*
 * A singleton that reports coordinates to one listener: the custom place when it is enabled and
 * has both coordinates, else the newest last-known fix among enabled providers, else one fresh
 * update from the first enabled provider. Failure is reported when location permission is missing
 * or no provider is enabled. The last device fix is kept, so the getters answer without a new
 * lookup.
 */
package com.melmenia.primarypremium.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener as AndroidLocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import ch.belvavio.core.utils.SingletonHolder
import com.melmenia.primarypremium.permission.PermissionManager
import com.melmenia.primarypremium.utility.PreferencesManager

/**
 * Finds the coordinates the weather is fetched for: the custom place when it is on and set,
 * otherwise the device's location.
 */
class LocationController private constructor(private val context: Context) {

    interface LocationListener {
        fun onNewLocation(lat: Double, lon: Double)
        fun onLocationFailed()
    }

    /**
     * Only one listener; setting another replaces it, and with none set results are dropped.
     */
    private var locationListener: LocationListener? = null
    /**
     * Both stay 0.0 until a device fix arrives, so the getters return 0, 0 before then.
     */
    private var deviceLatitude = 0.0
    private var deviceLongitude = 0.0

    fun setLocationListener(listener: LocationListener) {
        locationListener = listener
    }

    private fun customPlace(): PlacePrediction? =
        PreferencesManager.getCustomPlace(context)?.takeIf {
            // Used only when the status flag is on and both coordinates are non-null.
            PreferencesManager.getCustomPlaceStatus(context) && it.lat != null && it.lon != null
        }

    fun getLatitudeBasedOnSetting() = customPlace()?.lat ?: deviceLatitude

    fun getLongitudeBasedOnSetting() = customPlace()?.lon ?: deviceLongitude

    @SuppressLint("MissingPermission")
    fun updateLocation() {
        val place = customPlace()
        if (place != null) {
            // The !! holds because customPlace checked both coordinates; a custom place is not
            // stored in the device fields.
            locationListener?.onNewLocation(place.lat!!, place.lon!!)
            return
        }
        if (!PermissionManager.isLocationPermissionGranted(context)) {
            locationListener?.onLocationFailed()
            return
        }
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        // The newest fix across providers wins by its time, so a recent network fix beats an older
        // GPS fix.
        val lastKnown = providers
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
        if (lastKnown != null) {
            onDeviceLocation(lastKnown)
            return
        }
        // Reached only when no provider has a last-known fix; if the single update never arrives,
        // the listener gets no callback.
        val provider = providers.firstOrNull()
        if (provider == null) {
            locationListener?.onLocationFailed()
            return
        }
        locationManager.requestSingleUpdate(provider, object : AndroidLocationListener {
            override fun onLocationChanged(location: Location) = onDeviceLocation(location)
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }, Looper.getMainLooper())
    }

    /**
     * Stores the fix before notifying, so the getters already return it inside onNewLocation.
     */
    private fun onDeviceLocation(location: Location) {
        deviceLatitude = location.latitude
        deviceLongitude = location.longitude
        locationListener?.onNewLocation(deviceLatitude, deviceLongitude)
    }

    companion object : SingletonHolder<LocationController, Context>(::LocationController)
}
