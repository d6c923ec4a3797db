/*
 * Maps an internal weather state plus a part-of-day code to a drawable resource id. `getIcon`
 * picks the ambient set when `isAmbient` is true. Otherwise it picks the night set for part-of-day
 * 3 or 4 and the day set for any other value. In all three sets, state 1 and unlisted states such
 * as 9 fall to the clear icon.
 */
package com.melmenia.primarypremium.weather

import com.melmenia.primarypremium.R

object WeatherIconProvider {
    /**
     * Example: `getIcon(2, 3)` gives `few_clouds_night`, and `getIcon(2, 3, true)` gives
     * `a_few_clouds_night`.
     */
    fun getIcon(weatherState: Int, partOfDay: Int, isAmbient: Boolean = false): Int {
        if (isAmbient) return getAmbientIcon(weatherState, partOfDay)

        return when(partOfDay) {
            1 -> getDayIcon(weatherState, partOfDay)
            3 -> getNightIcon(weatherState, partOfDay)
            4 -> getNightIcon(weatherState, partOfDay)
            else -> getDayIcon(weatherState, partOfDay)
        }
    }

    private fun getAmbientIcon(weatherState: Int, partOfDay: Int): Int {
        return when(weatherState) {
            // In the ambient set, state 2 is the only one with a night variant.
            2 -> if (partOfDay == 3 || partOfDay == 4) R.drawable.a_few_clouds_night else R.drawable.a_few_clouds
            3 -> R.drawable.a_clouds
            4 -> R.drawable.a_heavy_cloud
            5 -> R.drawable.a_storm
            6 -> R.drawable.a_rain
            7 -> R.drawable.a_heavy_rain
            8 -> R.drawable.a_snow
            10 -> R.drawable.a_wind
            11 -> R.drawable.a_fog
            else -> R.drawable.a_clear
        }
    }

    /**
     * `partOfDay` is not read here.
     */
    private fun getDayIcon(weatherState: Int, partOfDay: Int): Int {
        return when(weatherState) {
            2 -> R.drawable.few_clouds
            3 -> R.drawable.clouds
            4 -> R.drawable.heavy_clouds
            5 -> R.drawable.storm
            6 -> R.drawable.rain
            7 -> R.drawable.heavy_rain
            8 -> R.drawable.snow
            10 -> R.drawable.wind
            11 -> R.drawable.fog
            else -> R.drawable.clear
        }
    }

    /**
     * Differs from the day set only for state 2 and the default; states 3 to 11 give the same
     * drawables.
     */
    private fun getNightIcon(weatherState: Int, partOfDay: Int): Int {
        return when(weatherState) {
            2 -> R.drawable.few_clouds_night
            3 -> R.drawable.clouds
            4 -> R.drawable.heavy_clouds
            5 -> R.drawable.storm
            6 -> R.drawable.rain
            7 -> R.drawable.heavy_rain
            8 -> R.drawable.snow
            10 -> R.drawable.wind
            11 -> R.drawable.fog
            else -> R.drawable.clear_night
        }
    }
}
