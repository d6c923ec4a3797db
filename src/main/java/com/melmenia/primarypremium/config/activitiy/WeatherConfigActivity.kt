/*
 * Lets the user weather-track either a saved custom place or the device location, and shows the
 * current weather. Each resume reloads the saved custom-place flag and place, forces the flag on
 * when the launching intent asks for a custom location, then saves it and requests a data update.
 * Tapping the toggle does the same save and request. Weather arrives from the controller's
 * LiveData and fills the icon, the temperature and the location name. Places are picked in
 * LocationSearchActivity and read back on resume.
 */
package com.melmenia.primarypremium.config.activitiy

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import ch.belvavio.core.utils.RepeatSafeToast
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.location.LocationSearchActivity
import com.melmenia.primarypremium.location.PlacePrediction
import com.melmenia.primarypremium.permission.PermissionManager
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.weather.DataUpdateManager
import com.melmenia.primarypremium.weather.DayPartManager
import com.melmenia.primarypremium.weather.WeatherController
import com.melmenia.primarypremium.weather.WeatherIconProvider
import com.melmenia.primarypremium.weather.model.CurrentWeather

class WeatherConfigActivity : AppCompatActivity() {
	private val TAG = javaClass.simpleName
	private var isCustomPlaceOn: Boolean = false
	private lateinit var weatherController: WeatherController
	private lateinit var dataUpdateManager: DataUpdateManager
	private var placePrediction: PlacePrediction? = null

	private var currentWeather: CurrentWeather? = null
	/**
	 * Overwritten from preferences in onCreate, so 2 only holds before that call.
	 */
	private var weatherUnit = 2
	private var isRequestingCustomLocation = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_weather_config)

		// Read only once here, but onResume applies it on every resume. That turns the custom
		// place back on even after the user switched it off and returned.
		isRequestingCustomLocation =
			intent.getBooleanExtra(key_is_requesting_custom_location, false)
		weatherController = WeatherController.getInstance(applicationContext)
		dataUpdateManager = DataUpdateManager.getInstance(applicationContext)
		weatherUnit = PreferencesManager.getWeatherUnit(this)

		findViewById<RelativeLayout>(R.id.rlCustomLocation).setOnClickListener {
			// The search screen saves the place, and onResume picks it up through
			// updateCustomPlaceView.
			startActivity(Intent(this, LocationSearchActivity::class.java))
		}

		findViewById<RelativeLayout>(R.id.rlUseCustom).setOnClickListener {
			// Toggling needs a saved place with both coordinates, checked against the place loaded
			// at the last resume.
			if (!isCurrentCustomPlaceEmpty()) {
				isCustomPlaceOn = !isCustomPlaceOn
				// Without the custom place the device location is used, so it needs the permission
				if (!isCustomPlaceOn) {
					val hasLocationPermission =
						PermissionManager.isLocationPermissionGranted(applicationContext)
					if (!hasLocationPermission)
						PermissionManager.askLocationpermission(applicationContext)
				}
				updateCustomPlaceStatus()
			} else RepeatSafeToast.show(this, "Please set a custom location first")
		}
		// Tied to this activity's lifecycle, so updates stop once it is destroyed.
		weatherController.currentWeatherLiveData.observe(this) {
			currentWeather = it
			onWeatherUpdated(it)
		}
	}

	private fun updateCustomPlaceView() {
		placePrediction = PreferencesManager.getCustomPlace(this)
		// Shows the info_none string when no place is saved.
		findViewById<AppCompatTextView>(R.id.tvAddress)?.text =
			placePrediction?.address ?: getString(R.string.info_none)
	}

	private fun updateCustomPlaceStatus() {
		PreferencesManager.saveCustomPlaceStatus(this, isCustomPlaceOn)
		findViewById<AppCompatCheckBox>(R.id.cbCustomLoc)?.isChecked = isCustomPlaceOn
		// Passes 4 when the custom place is on and 5 when it is off.
		dataUpdateManager.requestDataUpdate(if (isCustomPlaceOn) 4 else 5)
	}

	override fun onResume() {
		super.onResume()
		// Order matters: the place is loaded before the status is saved, and the intent override
		// is applied after the saved flag is read. For example, saved false with the intent flag
		// true gives a saved true, a checked box and request 4, even when no place exists.
		isCustomPlaceOn = PreferencesManager.getCustomPlaceStatus(this)
		updateCustomPlaceView()
		if (isRequestingCustomLocation)
			isCustomPlaceOn = true
		updateCustomPlaceStatus()
	}

	private fun isCurrentCustomPlaceEmpty() =
		placePrediction?.lat == null || placePrediction?.lon == null

	companion object {
		const val key_is_requesting_custom_location = "is_requesting_custom_location"
	}

	private fun onWeatherUpdated(cw: CurrentWeather) {
		val iconRes = WeatherIconProvider.getIcon(
			cw.weatherState,
			DayPartManager.getPartOfDay(),
			false
		)
		findViewById<AppCompatImageView>(R.id.weatherIcon).setImageResource(iconRes)

		// toInt truncates toward zero, so 21.7 shows "21°" and -0.5 shows "0°".
		val weatherTxt = cw.temperature.toInt().toString() + "°"
		findViewById<AppCompatTextView>(R.id.weatherInfo).text = weatherTxt
		findViewById<AppCompatTextView>(R.id.locationInfo).text =
			PreferencesManager.getLocationName(applicationContext)


	}
}
