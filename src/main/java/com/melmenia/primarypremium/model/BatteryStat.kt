/*
 * Battery percentage at a time; timeDiffrance is excluded from equality.
 */
package com.melmenia.primarypremium.model

data class BatteryStat(val time: Long, val batteryPercentage: Int = 0){
    var timeDiffrance = 0L
}
