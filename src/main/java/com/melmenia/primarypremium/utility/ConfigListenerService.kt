/*
 * Receives data-layer changes from the paired phone and applies them on the watch. onDataChanged
 * routes each changed or deleted item by its exact URI path. The info path assigns phone battery,
 * step, calorie and distance values to fields and persists the last three. Each settings path
 * reads an integer REQUEST_CODE and dispatches to an init method, which converts one string and
 * saves it through PreferencesManager. On the extra-settings path, one code opens this app's store
 * listing instead.
 */
package com.melmenia.primarypremium.utility

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.WearableListenerService
import com.melmenia.primarypremium.config.toDistanceUnit
import com.melmenia.primarypremium.config.toScreenTime
import com.melmenia.primarypremium.config.toShowTap
import com.melmenia.primarypremium.config.toTimeFormat
import com.melmenia.primarypremium.config.toWeatherUnit

class ConfigListenerService : WearableListenerService() {

    /**
     * The buffer is force-unwrapped, so a null buffer throws before any event is handled.
     */
    override fun onDataChanged(dataEventBuffer: DataEventBuffer?) {
        Log.e(TAG, "Data Map Received")
        // This must run before the loop because saveDataToLocal goes through
        // PreferencesManager.getInstance().
        PreferencesManager.initializeInstance(applicationContext)
        for (event in dataEventBuffer!!) {
            // Deleted items are handled the same way as changed ones, with their data map read and
            // dispatched by path.
            if (event.type == DataEvent.TYPE_CHANGED || event.type == DataEvent.TYPE_DELETED) {

                val dataItem = event.dataItem
                val dataMap = DataMapItem.fromDataItem(dataItem).dataMap

                val uri = event.dataItem.uri
                // Named apart from the top-level `path` constant used in the branches below.
                val dataPath: String = uri.path ?: continue

                // Matching is on the full string, for example "/watch_face_config/primary" +
                // "/info" = "/watch_face_config/primary/info"; any other path is ignored.
                when(dataPath) {
                    "$path$infoPath" -> {
                        // Absent keys fall back to defaults (battery 100, steps 0, calorie and
                        // distance 0f), and only values that are present are persisted locally.
                        mPhoneBatteryLevel = if (dataMap.get<Any>("PHONE_BATTERY") != null) {
                            dataMap.getInt("PHONE_BATTERY")
                        } else 100
                        phoneSteps = if (dataMap.get<Any>("STEPS") != null) {
                            // Values are stored as strings, for example steps 5230 becomes "5230"
                            // and calorie 12.5f becomes "12.5".
                            saveDataToLocal("key_steps", dataMap.getInt("STEPS").toString())
                            dataMap.getInt("STEPS")
                        } else 0
                        phoneCalorie = if (dataMap.get<Any>("CALORIE") != null) {
                            saveDataToLocal("key_calories", dataMap.getFloat("CALORIE").toString())
                            dataMap.getFloat("CALORIE")
                        } else 0f
                        phoneDistance = if (dataMap.get<Any>("DISTANCE") != null) {
                            saveDataToLocal("key_distance", dataMap.getFloat("DISTANCE").toString())
                            dataMap.getFloat("DISTANCE")
                        } else 0f
                    }
                    "$path$basicSettingPath" -> {
                        // A missing REQUEST_CODE reads as 0, which matches no case, so the item is
                        // ignored.
                        when(dataMap.getInt("REQUEST_CODE")) {
                            screenTimeRequestCode -> {
                                initScreenTime(dataMap)
                            }

                            hourFormatRequestCode -> {
                                initHourFormat(dataMap)
                            }

                            tapIndicatorRequestCode -> {
                                initTapIndicator(dataMap)
                            }

                        }
                    }
                    "$path$extraSettingPath" -> {
                        when(dataMap.getInt("REQUEST_CODE")) {
                            remoteInstallRequestCode -> {
                                // Request code 1234 on the extra-settings path opens the store
                                // page and reads no value from the map.
                                openPlaystorePage()
                            }
                        }
                    }
                    "$path$fitSettingPath" -> {
                        when(dataMap.getInt("REQUEST_CODE")) {
                            distanceRequestCode -> {
                                initDistanceUnit(dataMap)
                            }
                        }
                    }
                    "$path$weatherSettingPath" -> {
                        when(dataMap.getInt("REQUEST_CODE")) {
                            weatherRequestCode -> {
                                initWeatherUnit(dataMap)
                            }
                            temperatureRequestCode -> {
                                initWeatherData(dataMap)
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Tries the store app's market URI first and falls back to the web listing if no activity can
     * handle it. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
     * context.
     */
    private fun openPlaystorePage() {
        val uri = Uri.parse("market://details?id=${applicationContext.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                        Intent.FLAG_ACTIVITY_NEW_TASK
            )
        }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=${applicationContext.packageName}")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    private fun initWeatherData(dataMap: DataMap?) {
        dataMap?.let {
            // The declared non-null String type makes a missing key throw when the value is
            // assigned; the same holds for every init method below.
            val combinedWeather: String = it.getString(keyWeatherTemperature)
            // The combined value is split on "#", so "21#Sunny" gives temperature "21" and
            // description "Sunny". Parts beyond the second are ignored, and fewer than two parts
            // throws IndexOutOfBoundsException.
            val (temperature, description) = combinedWeather.split("#")
        }
    }

    /**
     * Each init* method below reads one string key, converts it with its matching extension, and
     * persists the result.
     */
    private fun initWeatherUnit(dataMap: DataMap?) {
        dataMap?.let {
            val weatherUnit: String = it.getString(keyWeatherUnit)
            PreferencesManager.saveWeatherUnit(applicationContext, weatherUnit.toWeatherUnit())
        }
    }
    private fun initDistanceUnit(dataMap: DataMap?) {
        dataMap?.let {
            val distance = it.getString(keyDistanceUnit)
            PreferencesManager.saveDistanceUnit(applicationContext, distance.toDistanceUnit())
        }
    }
    private fun initTapIndicator(dataMap: DataMap?) {
        dataMap?.let {
            val tapIndicator = it.getString(keyTapIndicator)
            PreferencesManager.saveShowTap(applicationContext, tapIndicator.toShowTap())
        }
    }
    private fun initHourFormat(dataMap: DataMap?) {
        dataMap?.let {
            val hourFormat = it.getString(keyHourFormat)
            PreferencesManager.saveTimeFormat(applicationContext, hourFormat.toTimeFormat())
        }
    }

    private fun initScreenTime(dataMap: DataMap?) {
        dataMap?.let {
            val screenTime = it.getString(keyScreenTime)
            PreferencesManager.saveScreenTime(applicationContext, screenTime.toScreenTime())
        }
    }

    /**
     * Writes through the PreferencesManager singleton, which relies on the initializeInstance call
     * at the start of onDataChanged.
     */
    private fun saveDataToLocal(key: String, value: String) {
        PreferencesManager.getInstance().setValue(key, value)
    }

    companion object {
        private const val TAG = "DigitalListenerService"
    }

}
