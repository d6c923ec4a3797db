/*
 * Converts stored setting strings into integer codes, and integer codes into localized display
 * text.
 */
package com.melmenia.primarypremium.config

import android.content.Context
import com.melmenia.primarypremium.R
import java.util.Locale

fun String.toScreenTime(): Int {
    // Only the listed values pass through after trimming; anything else, such as "45", falls back
    // to 5.
    return when (this.trim()) {
        "5" -> 5
        "10" -> 10
        "15" -> 15
        "20" -> 20
        "30" -> 30
        "60" -> 60
        else -> 5
    }
}

fun String.toTimeFormat(): Int {
    return if (this.trim() == "12h") 12 else 24
}

fun String.toShowTap(): Int {
    // Only "1" maps to 1; every other string maps to 2.
    return if (this.trim() == "1") 1 else 2
}

fun Int.toOnOffString(context: Context): String {
    return when (this) {
        1 -> context.getString(R.string.on) // 使用 context.getString
        else -> context.getString(R.string.off)
    }
}


fun Int.toNotificationStatusString(context: Context): String {
    // The code 3, and any code other than 1, 2 or 4, shows the "both" option.
    return when (this) {
        1 -> context.getString(R.string.notif_top)
        2 -> context.getString(R.string.notif_bottom)
        4 -> context.getString(R.string.notif_none)
        else -> context.getString(R.string.notif_both)
    }
}

fun Int.toDistanceUnitString(context: Context): String {
    return when (this) {
        1 -> context.getString(R.string.distance_mile)
        else -> context.getString(R.string.distance_kilometer)
    }
}


fun String.toDistanceUnit(): Int {
    // The match ignores case and surrounding spaces, so " Mile" gives 1; every other string gives
    // 2, which toDistanceUnitString shows as kilometers.
    return when (this.trim().lowercase(Locale.getDefault())) {
        "mile" -> 1
        else -> 2
    }
}

fun Int.toFitDataSourceString(context: Context): String {
    return when (this) {
        2 -> context.getString(R.string.fit_data_source_phone)
        else -> context.getString(R.string.fit_data_source_wear)
    }
}

fun String.toWeatherUnit(): Int {
    // Only "celsius", in any case, gives 2; every other string gives 1.
    return when (this.trim().lowercase(Locale.getDefault())) {
        "celsius" -> 2
        else -> 1
    }
}
