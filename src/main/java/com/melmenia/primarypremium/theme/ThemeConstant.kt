/*
 * Singleton that builds five preset CustomTime entries, from 5 to 60 seconds, into one shared list
 * the first time the object is accessed.
 */
package com.melmenia.primarypremium.theme

import com.melmenia.primarypremium.model.CustomTime

import java.util.ArrayList

object ThemeConstant {
    private val time1: CustomTime = CustomTime("5 Second", 601, 5)
    private val time2: CustomTime = CustomTime("10 Second", 602, 10)
    private val time3: CustomTime = CustomTime("15 Second", 603, 15)
    private val time6: CustomTime = CustomTime("30 Second", 604, 30)
    private val time12: CustomTime = CustomTime("60 Second", 605, 60)

    /**
     * List order follows the add calls, so it ascends by seconds; the list stays mutable, and
     * every caller shares the same instance.
     */
    val timeList: ArrayList<CustomTime> = object : ArrayList<CustomTime>() {
        init {
            add(time1)
            add(time2)
            add(time3)
            add(time6)
            add(time12)
        }
    }
}
