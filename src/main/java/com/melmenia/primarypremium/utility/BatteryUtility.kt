/*
 * Keeps a rolling 24-hour history of BatteryStat records as one Gson-encoded JSON array under the
 * "battery_stats" preference.
 */
package com.melmenia.primarypremium.utility

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmenia.primarypremium.model.BatteryStat

class BatteryUtility(private val context: Context) {

    private val TAG = BatteryUtility::class.java.simpleName


    init {

        PreferencesManager.initializeInstance(context)
    }

    /**
     * Sets timeDiffrance to the time since the last stored entry. Stats more than 86,400,000 ms
     * older than the new one are then removed: an entry exactly that old stays, and one a
     * millisecond older is dropped.
     */
    fun saveBatteryStats(batteryStat: BatteryStat) {
        var batteryStats: ArrayList<BatteryStat> = arrayListOf()

        val prefValue = PreferencesManager.getInstance().getValue("battery_stats", "")
        if (prefValue != "") {
            val type = object : TypeToken<ArrayList<BatteryStat>>() {}.type
            batteryStats = Gson().fromJson(prefValue, type)

            batteryStat.timeDiffrance =
                batteryStat.time - batteryStats[batteryStats.size - 1].time
        }

        batteryStats.add(batteryStat)

        // Keep only the stats from the last 24 hours
        batteryStats.removeIf { valCheck ->
            batteryStat.time - valCheck.time > 24 * 60 * 60 * 1000
        }

        PreferencesManager.getInstance().setValue("battery_stats", Gson().toJson(batteryStats))
    }

    /**
     * Returns a freshly decoded list, oldest first, or an empty list when nothing is stored.
     */
    fun getBatteryStats(): ArrayList<BatteryStat> {
        var batteryStats: ArrayList<BatteryStat> = arrayListOf()

        val prefValue = PreferencesManager.getInstance().getValue("battery_stats", "")
        if (prefValue != "") {
            val type = object : TypeToken<ArrayList<BatteryStat>>() {}.type
            batteryStats = Gson().fromJson(prefValue, type)
        }

        return batteryStats
    }
}
