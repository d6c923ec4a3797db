/*
 * Maps each complication slot to a fixed integer ID and to the complication data types it accepts,
 * and stores whether each slot currently shows something. The two save overloads take either live
 * complication data or a chosen provider. Each turns it into a "1" or "0" flag kept under a per-ID
 * preference key, and isComplicationOn reads that flag back. The save functions initialize
 * PreferencesManager before using it, but the reader does not, so it relies on the manager having
 * been initialized first.
 */
package com.melmenia.primarypremium.config

import android.content.Context
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationProviderInfo
import com.melmenia.primarypremium.utility.PreferencesManager

/**
 * The order matches the IDs 0, 1 and 2, which are also the indexes into
 * COMPLICATION_SUPPORTED_TYPES.
 */
val COMPLICATION_IDS = intArrayOf(COMPLICATION_ID_1, COMPLICATION_ID_2, COMPLICATION_ID_3)

const val COMPLICATION_ID_1 = 0
const val COMPLICATION_ID_2 = 1
const val COMPLICATION_ID_3 = 2

fun getComplicationId(complicationLocation: ComplicationType): Int {
    return when (complicationLocation) {
        ComplicationType.NOTIFICATION -> COMPLICATION_ID_1
        ComplicationType.LEFT -> COMPLICATION_ID_2
        ComplicationType.RIGHT -> COMPLICATION_ID_3
    }
}

fun getComplicationIds(): IntArray {
    return COMPLICATION_IDS
}

/**
 * The notification slot accepts only short text, while the left and right slots share the same
 * four types.
 */
private val COMPLICATION_SUPPORTED_TYPES = arrayOf(
    intArrayOf(ComplicationData.TYPE_SHORT_TEXT),
    intArrayOf(
        ComplicationData.TYPE_RANGED_VALUE,
        ComplicationData.TYPE_ICON,
        ComplicationData.TYPE_SHORT_TEXT,
        ComplicationData.TYPE_SMALL_IMAGE
    ),
    intArrayOf(
        ComplicationData.TYPE_RANGED_VALUE,
        ComplicationData.TYPE_ICON,
        ComplicationData.TYPE_SHORT_TEXT,
        ComplicationData.TYPE_SMALL_IMAGE
    )
)


fun getSupportedComplicationTypes(
    complicationLocation: ComplicationType
): IntArray {
    return when (complicationLocation) {
        ComplicationType.NOTIFICATION -> COMPLICATION_SUPPORTED_TYPES[0]
        ComplicationType.LEFT -> COMPLICATION_SUPPORTED_TYPES[1]
        ComplicationType.RIGHT -> COMPLICATION_SUPPORTED_TYPES[2]
    }
}
fun saveComplicationStatus(context: Context, complicationId: Int, complicationData: ComplicationData?) {

    // Data counts as off if it is null, outside its active time at this moment, or of a no-data,
    // empty or not-configured type.
    val isComplicationOn = (complicationData != null
            && complicationData.isActive(System.currentTimeMillis())
            && complicationData.type != ComplicationData.TYPE_NO_DATA
            && complicationData.type != ComplicationData.TYPE_EMPTY
            && complicationData.type != ComplicationData.TYPE_NOT_CONFIGURED)

    PreferencesManager.initializeInstance(context)
    PreferencesManager.getInstance().setValue(
        PreferencesManager.getComplicationKey(complicationId),  if (isComplicationOn) "1" else "0")
}
fun saveComplicationStatus(context: Context, complicationId: Int, complicationProviderInfo: ComplicationProviderInfo?) {
    val isComplicationOn = (complicationProviderInfo != null
            && complicationProviderInfo.complicationType != ComplicationData.TYPE_NO_DATA
            && complicationProviderInfo.complicationType != ComplicationData.TYPE_EMPTY
            && complicationProviderInfo.complicationType != ComplicationData.TYPE_NOT_CONFIGURED)

    PreferencesManager.initializeInstance(context)
    PreferencesManager.getInstance().setValue(PreferencesManager.getComplicationKey(complicationId),  if (isComplicationOn) "1" else "0")
}
fun isComplicationOn(complicationId: Int, context: Context): Boolean {
    // A missing key defaults to "0", so a slot that was never saved reads as off.
    return PreferencesManager.getInstance().getValue(
        PreferencesManager.getComplicationKey(complicationId),  "0"
    ) == "1";
}
