/*
 * Shows a screen asking for fine location permission. Tapping Allow requests it through
 * RxPermissions. On grant, the Allow button is hidden, Okay is shown, the info text changes,
 * PermissionManager is told, a data update is requested, and a settings DataMap with REQ_LOCATION
 * is sent to the watch face config path. Okay only closes the activity, and a denial leaves the
 * screen as it was.
 */
package com.melmenia.primarypremium.location

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import ch.belvavio.core.utils.DataSender
import com.google.android.gms.wearable.DataMap
import com.google.android.material.button.MaterialButton
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.config.REQ_LOCATION
import com.melmenia.primarypremium.permission.PermissionManager
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.weather.DataUpdateManager
import com.tbruyelle.rxpermissions2.RxPermissions

class LocationPermissionActivity : FragmentActivity() {

    private val TAG = javaClass.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_permission)
        Log.i(TAG, "Starting location permission activty")
        findViewById<MaterialButton>(R.id.btAllow).setOnClickListener {
            askLocationPermission()
        }
        findViewById<MaterialButton>(R.id.btOkay).setOnClickListener {
            finish()
        }

    }

    private fun askLocationPermission() {

        val permissions = RxPermissions(this)
        permissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe { granted: Boolean ->
                if (granted) {
                    findViewById<MaterialButton>(R.id.btAllow).visibility = View.GONE
                    findViewById<MaterialButton>(R.id.btOkay).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.info).text = getString(R.string.location_permission_granted)
                    PermissionManager.onLocationPermissionUpdated(applicationContext)
                    notifyLocationGranted()
                }
            }
            .apply { permissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION) }
    }

    /**
     * A data update is requested first, then the config item is sent with REQ_LOCATION.
     */
    private fun notifyLocationGranted() {

        /** Request a data update */
        DataUpdateManager.getInstance(this).requestDataUpdate(2)

        /** send data update for conditions */
        updateConfigDataItem(REQ_LOCATION)

    }

    /**
     * Reconfigure the currently active face.
     */
    private fun updateConfigDataItem(reqCode: Int) {
        // The map holds REQ_LOCATION under REQUEST_CODE and the stored EnsureFlag, and goes to the
        // fixed path "/watch_face_config/primary/settings/basic".
        val dataMap = DataMap()
        dataMap.putInt("REQUEST_CODE", reqCode)
        dataMap.putString(
            "EnsureFlag",
            PreferencesManager.getEnsureFlag(this)
        )
        val sender = DataSender(
            "/watch_face_config/primary/settings/basic",
            dataMap,
            applicationContext
        )
        sender.start()
    }

    companion object{
        const val EXTRA_REQ_CODE = "request"
        const val EXTRA_IS_GRANTED = "is_permission_granted"
    }

}
