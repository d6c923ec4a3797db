package com.melmenia.primarypremium.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.melmenia.primarypremium.location.LocationPermissionActivity

/**
 * The watch's location permission: checked here, asked through LocationPermissionActivity, and a
 * grant is set on locationPermissionLiveData, so its observers run before the caller goes on.
 */
object PermissionManager {
    val locationPermissionLiveData = MutableLiveData<Boolean>()

    fun isLocationPermissionGranted(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    fun askLocationpermission(context: Context) {
        context.startActivity(Intent(context, LocationPermissionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun onLocationPermissionUpdated(context: Context) {
        locationPermissionLiveData.value = isLocationPermissionGranted(context)
    }
}
