/*
 * Keeps phone and watch settings in one private SharedPreferences file. The phone side goes
 * through the shared instance, which must first be bound with initializeInstance and then reads
 * and writes raw strings under any key. The watch side calls the companion's typed getters and
 * savers, and each of them reopens the same file from the context it is given. Values not yet
 * saved fall back to per-setting defaults, and the chronometer and timer groups can each be wiped
 * in one edit, so all their getters return to those defaults together.
 */
package com.melmenia.primarypremium.utility

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melmenia.primarypremium.location.PlacePrediction
import com.melmenia.primarypremium.weather.model.CurrentWeather

/**
 * One SharedPreferences store for both sides. The phone keeps raw strings under its own keys
 * through getValue/setValue; the watch's typed settings use the "watch_" keys below.
 */
class PreferencesManager private constructor(context: Context) {
    /**
     * Opened once from the application context passed to initializeInstance, through the same
     * helper the companion uses, so both paths see the same file.
     */
    private val prefs: SharedPreferences = prefs(context)

    /**
     * Returns the stored value, or default when the key is absent; the elvis also covers the
     * platform-typed result of getString.
     */
    fun getValue(key: String, default: String): String = prefs.getString(key, default) ?: default

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a getValue
     * right after this already sees the new value.
     */
    fun setValue(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        /**
         * Public, unlike the other keys, so callers can pass it to getValue and setValue on the
         * instance.
         */
        const val KEY_INTRO_DONE = "intro_done"

        /**
         * File name shared by the instance and every companion accessor; changing it would leave
         * all previously saved settings unread.
         */
        private const val PREF_NAME = "primary_preferences"
        private const val KEY_TIME_FORMAT = "watch_time_format"
        private const val KEY_SCREEN_TIME = "watch_screen_time"
        private const val KEY_SHOW_TAP = "watch_show_tap"
        private const val KEY_NOTIFICATION_STATUS = "watch_notification_status"
        private const val KEY_TOP_ICONS = "watch_top_icons"
        private const val KEY_BOTTOM_ICONS = "watch_bottom_icons"
        private const val KEY_DISTANCE_UNIT = "watch_distance_unit"
        private const val KEY_FIT_DATA_SOURCE = "watch_fit_data_source"
        private const val KEY_WEATHER_UNIT = "watch_weather_unit"
        private const val KEY_WEATHER_PROVIDER = "watch_weather_provider"
        private const val KEY_PREMIUM = "watch_premium"
        private const val KEY_CUSTOM_PLACE = "watch_custom_place"
        private const val KEY_CUSTOM_PLACE_STATUS = "watch_custom_place_status"
        private const val KEY_CURRENT_WEATHER = "watch_current_weather"
        private const val KEY_ENSURE_FLAG = "watch_ensure_flag"
        private const val KEY_CHRONO_TIME = "watch_chrono_time"
        private const val KEY_CHRONO_STATUS = "watch_chrono_status"
        private const val KEY_CHRONO_PAUSE_STATUS = "watch_chrono_pause_status"
        private const val KEY_CHRONO_START_TIME = "watch_chrono_start_time"
        private const val KEY_CHRONO_PAUSE_START_TIME = "watch_chrono_pause_start_time"
        private const val KEY_CHRONO_PAUSE_END_TIME = "watch_chrono_pause_end_time"
        private const val KEY_CHRONO_LAPS = "watch_chrono_laps"
        private const val KEY_CHRONO_PAUSE_TOTAL_TIME = "watch_chrono_pause_total_time"
        private const val KEY_TIMER_TIME = "watch_timer_time"
        private const val KEY_TIMER_TOTAL_TIME = "watch_timer_total_time"
        private const val KEY_TIMER_STATUS = "watch_timer_status"
        private const val KEY_TIMER_PAUSE_STATUS = "watch_timer_pause_status"
        private const val KEY_TIMER_END_STATUS = "watch_timer_end_status"
        private const val KEY_TIMER_START_TIME = "watch_timer_start_time"
        private const val KEY_TIMER_PAUSE_START_TIME = "watch_timer_pause_start_time"
        private const val KEY_TIMER_PAUSE_END_TIME = "watch_timer_pause_end_time"
        private const val KEY_TIMER_PAUSE_TOTAL_TIME = "watch_timer_pause_total_time"
        /**
         * Default for the chronometer and timer display strings before the first save and after a
         * reset.
         */
        private const val ZERO_TIME = "00:00:00"

        /**
         * Null until initializeInstance runs; a second call replaces it with a new instance over
         * the same file.
         */
        private var sInstance: PreferencesManager? = null
        /**
         * One Gson instance shared by the values stored as JSON: the custom place, the current
         * weather and the lap list.
         */
        private val gson = Gson()

        /**
         * Binds the shared instance to the given application's store.
         */
        @Synchronized
        fun initializeInstance(context: Context) {
            sInstance = PreferencesManager(context.applicationContext)
        }

        /**
         * Throws rather than returning null, so a call made before initializeInstance fails at
         * once with the message below.
         */
        @Synchronized
        fun getInstance(): PreferencesManager =
            sInstance ?: throw IllegalStateException("PreferencesManager is not initialized, call initializeInstance first")

        /**
         * Property form of getInstance, with the same failure before initialization; the JvmName
         * gives Java callers instance() as the getter name.
         */
        val instance: PreferencesManager
            @JvmName("instance") get() = getInstance()

        /**
         * Builds one key per complication id, for example id 3 gives "complication_3".
         */
        fun getComplicationKey(complicationId: Int) = "complication_$complicationId"

        /**
         * Android caches SharedPreferences per file name, so reopening the file on every typed
         * call does not reload it each time.
         */
        private fun prefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        /**
         * Typed read and write helpers for the companion accessors. Longs always default to 0 and
         * booleans to false unless a default is given, and every put uses apply, so the next read
         * sees the new value at once.
         */
        private fun getInt(context: Context, key: String, default: Int) = prefs(context).getInt(key, default)
        private fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()
        private fun getLong(context: Context, key: String) = prefs(context).getLong(key, 0L)
        private fun putLong(context: Context, key: String, value: Long) = prefs(context).edit().putLong(key, value).apply()
        private fun getBoolean(context: Context, key: String, default: Boolean = false) = prefs(context).getBoolean(key, default)
        private fun putBoolean(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()
        /**
         * Falls back to default when the key is missing or the platform call yields null.
         */
        private fun getString(context: Context, key: String, default: String) = prefs(context).getString(key, default) ?: default
        private fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

        /** 12 or 24. */
        fun getTimeFormat(context: Context) = getInt(context, KEY_TIME_FORMAT, 24)
        /**
         * Stores whatever number it is given; nothing here limits the value to 12 or 24.
         */
        fun saveTimeFormat(context: Context, format: Int) = putInt(context, KEY_TIME_FORMAT, format)

        /** Seconds the screen stays on after a tap. */
        fun getScreenTime(context: Context) = getInt(context, KEY_SCREEN_TIME, 5)
        fun saveScreenTime(context: Context, seconds: Int) = putInt(context, KEY_SCREEN_TIME, seconds)

        /** 1 shows the tap areas, 2 hides them. */
        fun shouldShowTap(context: Context) = getInt(context, KEY_SHOW_TAP, 2)
        /**
         * The default of 2 means the tap areas start hidden until 1 is saved.
         */
        fun saveShowTap(context: Context, showTap: Int) = putInt(context, KEY_SHOW_TAP, showTap)

        /** 1 top, 2 bottom, 3 both, 4 none. */
        fun getNotificationStatus(context: Context) = getInt(context, KEY_NOTIFICATION_STATUS, 3)
        /**
         * The default of 3 shows notifications on both the top and the bottom.
         */
        fun saveNotificationStatus(context: Context, status: Int) = putInt(context, KEY_NOTIFICATION_STATUS, status)

        /**
         * Both icon rows show by default, and each flag is stored separately from the notification
         * status above.
         */
        fun isTopIconShown(context: Context) = getBoolean(context, KEY_TOP_ICONS, true)
        fun saveTopIcons(context: Context, shown: Boolean) = putBoolean(context, KEY_TOP_ICONS, shown)
        fun isBottomIconShown(context: Context) = getBoolean(context, KEY_BOTTOM_ICONS, true)
        fun saveBottomIcons(context: Context, shown: Boolean) = putBoolean(context, KEY_BOTTOM_ICONS, shown)

        /** 1 mile, 2 kilometre. */
        fun getDistanceUnit(context: Context) = getInt(context, KEY_DISTANCE_UNIT, 2)
        /**
         * Kilometres (2) is the default until a unit is saved.
         */
        fun saveDistanceUnit(context: Context, unit: Int) = putInt(context, KEY_DISTANCE_UNIT, unit)

        /** 1 the watch, 2 the phone. */
        fun getFitDataSource(context: Context) = getInt(context, KEY_FIT_DATA_SOURCE, 1)
        /**
         * The watch (1) supplies fit data until the phone (2) is chosen.
         */
        fun saveFitDataSource(context: Context, source: Int) = putInt(context, KEY_FIT_DATA_SOURCE, source)

        /** 1 Fahrenheit, 2 Celsius. */
        fun getWeatherUnit(context: Context) = getInt(context, KEY_WEATHER_UNIT, 2)
        /**
         * Celsius (2) is the default unit.
         */
        fun saveWeatherUnit(context: Context, unit: Int) = putInt(context, KEY_WEATHER_UNIT, unit)

        /** 1 OpenWeatherMap, 2 Dark Sky, 3 the test provider. */
        fun getWeatherProviderApi(context: Context) = getInt(context, KEY_WEATHER_PROVIDER, 1)
        /**
         * Provider 1 is used when none was saved.
         */
        fun saveWeatherProviderApi(context: Context, provider: Int) = putInt(context, KEY_WEATHER_PROVIDER, provider)

        /** Premium is on only when "1" was saved. */
        fun getPremiumStatus(context: Context) = getString(context, KEY_PREMIUM, "0") == "1"
        /**
         * Saved as a string, so any value other than "1", such as "true" or "01", reads back as
         * not premium.
         */
        fun savePremiumStatus(context: Context, status: String) = putString(context, KEY_PREMIUM, status)

        /**
         * Gson returns null for the empty default, so this stays null until a place is saved.
         */
        fun getCustomPlace(context: Context): PlacePrediction? =
            gson.fromJson(getString(context, KEY_CUSTOM_PLACE, ""), PlacePrediction::class.java)
        /**
         * Stores the Gson JSON of the whole prediction, which is rebuilt by reflection on read.
         */
        fun saveCustomPlace(context: Context, placePrediction: PlacePrediction) =
            putString(context, KEY_CUSTOM_PLACE, gson.toJson(placePrediction))
        /**
         * Off until saved. It is kept apart from the place itself, so a saved place can stay
         * stored while switched off.
         */
        fun getCustomPlaceStatus(context: Context) = getBoolean(context, KEY_CUSTOM_PLACE_STATUS)
        fun saveCustomPlaceStatus(context: Context, on: Boolean) = putBoolean(context, KEY_CUSTOM_PLACE_STATUS, on)

        /**
         * Stores the whole weather object as JSON; getLocationName below parses it back only to
         * read its location.
         */
        fun saveCurrentWeather(context: Context, currentWeather: CurrentWeather) =
            putString(context, KEY_CURRENT_WEATHER, gson.toJson(currentWeather))
        /** The location of the last saved weather, empty before any. */
        fun getLocationName(context: Context): String =
            gson.fromJson(getString(context, KEY_CURRENT_WEATHER, ""), CurrentWeather::class.java)?.location ?: ""

        /** A new value on each call, so every config item sent differs from the last. */
        fun getEnsureFlag(context: Context): String {
            // The counter starts at 0, so the first call returns "1", the next "2", and so on.
            val flag = getLong(context, KEY_ENSURE_FLAG) + 1
            // Saved before returning, and apply updates memory at once, so the very next call
            // already sees the raised value.
            putLong(context, KEY_ENSURE_FLAG, flag)
            return flag.toString()
        }

        fun getChronoTime(context: Context) = getString(context, KEY_CHRONO_TIME, ZERO_TIME)
        fun saveChronoTime(context: Context, time: String) = putString(context, KEY_CHRONO_TIME, time)
        /**
         * Running flag, false when unsaved or reset.
         */
        fun getChronoStatus(context: Context) = getBoolean(context, KEY_CHRONO_STATUS)
        fun saveChronoStatus(context: Context, on: Boolean) = putBoolean(context, KEY_CHRONO_STATUS, on)
        /**
         * Defaults to true, so a chronometer that was never started, or was reset, reads as
         * paused.
         */
        fun getChronoPauseStatus(context: Context) = getBoolean(context, KEY_CHRONO_PAUSE_STATUS, true)
        fun saveChronoPauseStatus(context: Context, paused: Boolean) = putBoolean(context, KEY_CHRONO_PAUSE_STATUS, paused)
        /**
         * Time values default to 0, which is also what a reset leaves; the unit is whatever the
         * caller saved.
         */
        fun getChronoStartTime(context: Context) = getLong(context, KEY_CHRONO_START_TIME)
        fun saveChronoStartTime(context: Context, time: Long) = putLong(context, KEY_CHRONO_START_TIME, time)
        fun getChronoPauseStartTime(context: Context) = getLong(context, KEY_CHRONO_PAUSE_START_TIME)
        fun saveChronoPauseStartTime(context: Context, time: Long) = putLong(context, KEY_CHRONO_PAUSE_START_TIME, time)
        fun getChronoPauseEndTime(context: Context) = getLong(context, KEY_CHRONO_PAUSE_END_TIME)
        fun saveChronoPauseEndTime(context: Context, time: Long) = putLong(context, KEY_CHRONO_PAUSE_END_TIME, time)
        fun getChronoPauseTotalTime(context: Context) = getLong(context, KEY_CHRONO_PAUSE_TOTAL_TIME)
        fun saveChronoPauseTotalTime(context: Context, time: Long) = putLong(context, KEY_CHRONO_PAUSE_TOTAL_TIME, time)
        /**
         * Laps are stored as a JSON array of strings, and the "[]" default yields an empty list
         * before any lap is saved or after a reset.
         */
        fun getChronoLapsTime(context: Context): ArrayList<String> =
            gson.fromJson(getString(context, KEY_CHRONO_LAPS, "[]"), object : TypeToken<ArrayList<String>>() {}.type)
        /**
         * The whole list is rewritten on each save, so callers must pass the full lap list, not
         * just the new lap.
         */
        fun saveChronoLapsTime(context: Context, laps: ArrayList<String>) = putString(context, KEY_CHRONO_LAPS, gson.toJson(laps))

        /**
         * Removes every chronometer key in one apply, so afterwards each chronometer getter
         * returns its default: time 00:00:00, not running, paused, all times 0 and no laps.
         */
        fun resetChronometerValues(context: Context) {
            prefs(context).edit()
                .remove(KEY_CHRONO_TIME).remove(KEY_CHRONO_STATUS).remove(KEY_CHRONO_PAUSE_STATUS)
                .remove(KEY_CHRONO_START_TIME).remove(KEY_CHRONO_PAUSE_START_TIME)
                .remove(KEY_CHRONO_PAUSE_END_TIME).remove(KEY_CHRONO_LAPS).remove(KEY_CHRONO_PAUSE_TOTAL_TIME)
                .apply()
        }

        /**
         * Same layout as the chronometer group, with its own keys, plus a total duration and an
         * end flag.
         */
        fun getTimerTime(context: Context) = getString(context, KEY_TIMER_TIME, ZERO_TIME)
        fun saveTimerTime(context: Context, time: String) = putString(context, KEY_TIMER_TIME, time)
        fun getTimerTotalTime(context: Context) = getLong(context, KEY_TIMER_TOTAL_TIME)
        fun saveTimerTotalTime(context: Context, time: Long) = putLong(context, KEY_TIMER_TOTAL_TIME, time)
        fun getTimerStatus(context: Context) = getBoolean(context, KEY_TIMER_STATUS)
        fun saveTimerStatus(context: Context, on: Boolean) = putBoolean(context, KEY_TIMER_STATUS, on)
        /**
         * Also defaults to paused, matching the chronometer.
         */
        fun getTimerPauseStatus(context: Context) = getBoolean(context, KEY_TIMER_PAUSE_STATUS, true)
        fun saveTimerPauseStatus(context: Context, paused: Boolean) = putBoolean(context, KEY_TIMER_PAUSE_STATUS, paused)
        /**
         * End flag, false until it is saved and again after a reset.
         */
        fun isTimeEnded(context: Context) = getBoolean(context, KEY_TIMER_END_STATUS)
        fun saveTimerEndStatus(context: Context, ended: Boolean) = putBoolean(context, KEY_TIMER_END_STATUS, ended)
        fun getTimerStartTime(context: Context) = getLong(context, KEY_TIMER_START_TIME)
        fun saveTimerStartTime(context: Context, time: Long) = putLong(context, KEY_TIMER_START_TIME, time)
        fun getTimerPauseStartTime(context: Context) = getLong(context, KEY_TIMER_PAUSE_START_TIME)
        fun saveTimerPauseStartTime(context: Context, time: Long) = putLong(context, KEY_TIMER_PAUSE_START_TIME, time)
        fun getTimerPauseEndTime(context: Context) = getLong(context, KEY_TIMER_PAUSE_END_TIME)
        fun saveTimerPauseEndTime(context: Context, time: Long) = putLong(context, KEY_TIMER_PAUSE_END_TIME, time)
        fun getTimerPauseTotalTime(context: Context) = getLong(context, KEY_TIMER_PAUSE_TOTAL_TIME)
        fun saveTimerPauseTotalTime(context: Context, time: Long) = putLong(context, KEY_TIMER_PAUSE_TOTAL_TIME, time)

        /**
         * Removes all nine timer keys at once, so the timer returns to 00:00:00, not running,
         * paused and not ended, with all times 0.
         */
        fun resetTimerValues(context: Context) {
            prefs(context).edit()
                .remove(KEY_TIMER_TIME).remove(KEY_TIMER_TOTAL_TIME).remove(KEY_TIMER_STATUS)
                .remove(KEY_TIMER_PAUSE_STATUS).remove(KEY_TIMER_END_STATUS).remove(KEY_TIMER_START_TIME)
                .remove(KEY_TIMER_PAUSE_START_TIME).remove(KEY_TIMER_PAUSE_END_TIME)
                .remove(KEY_TIMER_PAUSE_TOTAL_TIME)
                .apply()
        }
    }
}
