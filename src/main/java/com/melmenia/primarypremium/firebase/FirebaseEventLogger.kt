/*
 * Records each watch face setting change as analytics data in three ways: an event named after the
 * setting, the same bundle under the shared event "primary_premium_watchface", and a user property
 * with the setting's name. Each public log method passes its event name to sendLogEvent, which
 * builds the bundle, logs it, then calls logGeneric. Instances are obtained through the companion
 * SingletonHolder, built from a FirebaseAnalytics.
 */
package com.melmenia.primarypremium.firebase

import android.os.Bundle
import ch.belvavio.core.utils.SingletonHolder
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Singleton on analytics class that provide a quick logEvent of the used analytics
 *
 * Provides in [logColor], [logScreenTime]. [logTimeFormat] , [logDateFormat] , [logAnimation] , [logAmbientMode]
 * functions for logging events
 *
 * @constructor
 */
class FirebaseEventLogger(private val analytics: FirebaseAnalytics) {

    /**
     * This is the event name used for every setting, so all changes can be counted under one event
     * while the bundle still tells them apart.
     */
    private val generic_name = "primary_premium_watchface"
    private val event_color = "color"
    private val event_screen_time = "screen_time"
    private val event_time_format = "time_format"
    private val event_date_format = "date_format"
    private val event_animation = "animation"
    private val event_ambient = "ambient"

    /**
     * Each property name equals its event name, and the value set is the same string sent in the
     * event.
     */
    private val property_color = "color"
    private val property_screen_time = "screen_time"
    private val property_time_format = "time_format"
    private val property_date_format = "date_format"
    private val property_animation = "animation"
    private val property_ambient = "ambient"

    /**
     * Example: logColor("blue") logs event "color" with item_name "color" and keys value, level
     * and color all set to "blue". It then logs the same bundle as "primary_premium_watchface" and
     * sets the user property color to "blue".
     */
    fun logColor(value: String) {
        sendLogEvent(event_color, value)
        analytics.setUserProperty(property_color, value)
    }

    fun logScreenTime(value: String) {
        sendLogEvent(event_screen_time, value)
        analytics.setUserProperty(property_screen_time, value)
    }

    fun logTimeFormat(value: String) {
        sendLogEvent(event_time_format, value)
        analytics.setUserProperty(property_time_format, value)
    }

    fun logDateFormat(value: String) {
        sendLogEvent(event_date_format, value)
        analytics.setUserProperty(property_date_format, value)
    }

    fun logAnimation(value: String) {
        sendLogEvent(event_animation, value)
        analytics.setUserProperty(property_animation, value)
    }

    fun logAmbientMode(value: String) {
        sendLogEvent(event_ambient, value)
        analytics.setUserProperty(property_ambient, value)
    }


    private fun sendLogEvent(eventName: String, value: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName)
        bundle.putString("value", value)
        bundle.putString("level", value)
        // The value is also stored under a key equal to the event name, so in the generic event
        // the setting appears both as item_name and as its own key.
        bundle.putString(eventName, value)

        analytics.logEvent(eventName, bundle)
        logGeneric(eventName, value)
    }

    // Logs the same values under the generic watch face event name
    private fun logGeneric(eventName: String, value: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, eventName)
        bundle.putString("value", value)
        bundle.putString("level", value)
        bundle.putString(eventName, value)

        // Only the event name differs from sendLogEvent; the bundle contents are identical.
        analytics.logEvent(generic_name, bundle)
    }


    /**
    Singleton implementation via Companion and SingletonHolder
     */
    companion object :
        SingletonHolder<FirebaseEventLogger, FirebaseAnalytics>(::FirebaseEventLogger)
}
