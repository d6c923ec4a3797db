/*
 * Turns sunrise and sunset times into a sorted list of boundaries, each tagged with a part-of-day
 * code, and answers which part a given moment falls in. The list grows with every added pair until
 * reset clears it, and getTableOfData renders it as text.
 */
package com.melmenia.primarypremium.weather

import android.util.Log

import java.util.Date

import kotlin.Pair

object DayPartManager {

    private val TAG = this.javaClass.simpleName

    // Part of day codes: 1 morning, 2 day, 3 evening, 4 night
    private val mDayPartList = arrayListOf<Pair<Date,Int>>()


    /**
     * Adds boundaries one hour either side of each event. For example, sunrise 06:00 and sunset
     * 18:00 add 05:00 as 1, 07:00 as 2, 17:00 as 3 and 19:00 as 4.
     */
    fun addDayNightData(sunrise: Date, sunset: Date) {
        Log.i(TAG, "New pair: $sunrise - $sunset")
        val hourBeforeSunrise = Date(sunrise.time - (3600 * 1000))
        val hourAfterSunrise = Date(sunrise.time + (3600 * 1000))
        val hourBeforeSunset = Date(sunset.time - (3600 * 1000))
        val hourAfterSunset = Date(sunset.time + (3600 * 1000))

        mDayPartList.add(Pair(hourBeforeSunrise, 1))
        mDayPartList.add(Pair(hourAfterSunrise, 2))
        mDayPartList.add(Pair(hourBeforeSunset, 3))
        mDayPartList.add(Pair(hourAfterSunset, 4))

        mDayPartList.sortBy { it.first }
    }

    /**
     * Returns the code of the last boundary strictly before checkedDate, which relies on the list
     * being sorted. With the example boundaries, 12:00 gives 2, 18:30 gives 3, and 04:00 gives the
     * default 2, as does an empty list.
     */
    fun getPartOfDay(checkedDate: Date = Date(System.currentTimeMillis())): Int {
        var partOfDay = 2

        for (data in mDayPartList) {
            if (checkedDate.after(data.first)) {
                partOfDay =  data.second
            }
        }

        return partOfDay
    }

    fun getTableOfData(): String {
        var tableOfParts = "Table of parts:\n"

        for (part in mDayPartList) {
            val namePart = when(part.second) {
                1 -> "morning"
                2 -> "day"
                3 -> "evening"
                4 -> "night"
                else -> "day"
            }
            tableOfParts += "${part.first} - $namePart\n"
        }

        return tableOfParts
    }

    fun reset(){
        mDayPartList.clear()
    }

}
