/*
 * Builds the ordered row lists for a settings screen and its sub-pickers from stored preferences:
 * each function reads current values through PreferencesManager, turns them into display strings
 * and wraps them as Config rows. Every list opens with a titled TYPE_HEADER row and ends with an
 * empty-titled one, both using NO_ID. Navigation rows carry an id for the caller to match on,
 * while picker rows carry a value instead. Premium status decides which rows are enabled and
 * whether purchase rows appear. The functions share no state and can be called in any order, and
 * each call queries PreferencesManager afresh.
 */
package com.melmenia.primarypremium.config

import android.content.Context
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.PreferencesManager

//A couple of methods to build config lists

const val REQ_WEATHER = 611
/**
 * These constants all hold different values, so a code compared against them matches at most one;
 * keep any new one distinct.
 */
const val REQ_WEATHER_UNIT = 603
const val REQ_WEATHER_PROVIDER = 605
const val REQ_NOTIF_MENU = 545
const val REQ_BUY = 888
const val REQ_LOCATION = 999
const val REQ_CONFIRM = 900
const val REQ_SCREEN_TIME = 901
const val REQ_TIME_FORMAT = 902
const val REQ_DISTANCE_UNIT = 903
const val REQ_SHOW_TAP = 904
const val REQ_FIT_SETTINGS = 905

/**
 * TYPE_HEADER and TYPE_ITEM must differ so a row's type separates headers from items. Header rows
 * pair with NO_ID (0), which no row given an explicit id here uses.
 */
const val TYPE_HEADER = 12
const val TYPE_ITEM = 23
const val NO_ID = 0

/**
 * Rows appear in the order they are added, and each row's id tells the caller which
 * setting was tapped.
 */
fun getConfigs(context: Context): ArrayList<Config> {
    val configs = ArrayList<Config>()
    // Read once and used twice: to disable the Complication and Fit rows, and to decide whether
    // purchase rows are added.
    val premium = PreferencesManager.getPremiumStatus(context)

    // Subtitles are built before the rows. For example, a stored screen time of 15 is passed as
    // the format argument to formatted_second.
    val timeString = context.getString(R.string.formatted_second, PreferencesManager.getScreenTime(context))
    val formatString = context.getString(R.string.formatted_time_format, PreferencesManager.getTimeFormat(context))
    val showTapString = PreferencesManager.shouldShowTap(context).toOnOffString(context)
    val notificationString = PreferencesManager.getNotificationStatus(context).toNotificationStatusString(context)

    configs.add(Config(title = context.getString(R.string.setting_title), type = TYPE_HEADER, id = NO_ID))
    configs.add(Config(title = context.getString(R.string.setting_screen_time), id = 100, subtitle = timeString, imageId = R.drawable.ic_brightness))
    configs.add(Config(title = context.getString(R.string.setting_time_format), id = 200, subtitle = formatString, imageId = R.drawable.ic_access_time))
    configs.add(Config(title = context.getString(R.string.setting_complication), id = 900, enabled = premium, imageId = R.drawable.ic_complication))
    configs.add(Config(title = context.getString(R.string.setting_fit), id = 600, enabled = premium, imageId = R.drawable.ic_fitness))
    configs.add(Config(title = context.getString(R.string.setting_weather), id = 500, imageId = R.drawable.ic_weather))
    configs.add(Config(title = context.getString(R.string.setting_notif_title), id = 1000, subtitle = notificationString, imageId = R.drawable.ic_notif))
    configs.add(Config(title = context.getString(R.string.setting_show_tap), id = 400, subtitle = showTapString, imageId = R.drawable.ic_tap))
    configs.add(Config(title = context.getString(R.string.setting_more_dial), id = 700, imageId = R.drawable.ic_star))
    // Without premium, rows 800 and 8971 are added before the closing header, giving 12 rows
    // instead of 10. Every earlier row keeps its position either way.
    if (!premium) {
        configs.add(Config(title = context.getString(R.string.setting_buy), id = 800, imageId = R.drawable.ic_buy))
        configs.add(Config(title = context.getString(R.string.setting_promotion), id = 8971, imageId = R.drawable.ic_promo))
    }
    // The closing header has an empty title, and each of the six builders ends its list with one.
    configs.add(Config(title = "", type = TYPE_HEADER, id = NO_ID))
    return configs
}

/**
 * Picker rows set value in seconds and no id, so the chosen row's value is what gets stored.
 * Picking the 20-second row yields 20, and the six choices run from 5 to 60.
 */
fun getScreenTimes(context: Context): ArrayList<Config> {
    val settings = ArrayList<Config>()

    settings.add(Config(title = context.getString(R.string.screen_time_title), type = TYPE_HEADER, id = NO_ID))
    settings.add(Config(title = context.getString(R.string.screen_time_5_sec),
            imageId = R.drawable.ic_access_time, value = 5))
    settings.add(Config(title = context.getString(R.string.screen_time_10_sec),
            imageId = R.drawable.ic_access_time, value = 10))
    settings.add(Config(title = context.getString(R.string.screen_time_15_sec),
            imageId = R.drawable.ic_access_time, value = 15))
    settings.add(Config(title = context.getString(R.string.screen_time_20_sec),
            imageId = R.drawable.ic_access_time, value = 20))
    settings.add(Config(title = context.getString(R.string.screen_time_30_sec),
            imageId = R.drawable.ic_access_time, value = 30))
    settings.add(Config(title = context.getString(R.string.screen_time_60_sec),
            imageId = R.drawable.ic_access_time, value = 60))
    settings.add(Config(title = "", type = TYPE_HEADER, id = NO_ID))
    return settings
}

fun getFitSettings(context: Context): ArrayList<Config> {
    val settings = ArrayList<Config>()
    val premiumStatus = PreferencesManager.getPremiumStatus(context)
    val fitDataSource = PreferencesManager.getFitDataSource(context)
    val fitSource = fitDataSource.toFitDataSourceString(context)
    // Only a data source of exactly 2 shows the phone icon on the data source row; every other
    // value shows the watch icon.
    val fitTap = fitDataSource == 2
    val distanceUnit = PreferencesManager.getDistanceUnit(context).toDistanceUnitString(context)
    settings.add(Config(title = context.getString(R.string.fit_setting), type = TYPE_HEADER, id = NO_ID))
    // These rows are shown but disabled without premium. Their id values 601 and 602
    // follow the Fit row's 600 in getConfigs, while distance keeps 300.
    settings.add(Config(title = context.getString(R.string.fit_account), id = 601, enabled = premiumStatus, imageId = R.drawable.ic_account))
    settings.add(Config(title = context.getString(R.string.fit_data_source), id = 602, subtitle = fitSource, enabled = premiumStatus, imageId = if (fitTap) R.drawable.ic_phone else R.drawable.ic_watch))
    settings.add(Config(title = context.getString(R.string.setting_distance), id = 300, subtitle = distanceUnit, enabled = premiumStatus, imageId = R.drawable.ic_distance))
    settings.add(Config(title = "", type = TYPE_HEADER, id = NO_ID))
    return settings
}

fun getWeatherSettings(context: Context): ArrayList<Config> {
    val settings = ArrayList<Config>()
    val weatherUnit = PreferencesManager.getWeatherUnit(context)
    // Only a stored unit of exactly 1 gives Fahrenheit. Any other value, such as 0, falls through
    // to Celsius.
    val weatherUnitString = if (weatherUnit != 1) context.getString(R.string.weather_unit_celsius) else context.getString(R.string.weather_unit_fahrenheit)
    val weatherProvider = PreferencesManager.getWeatherProviderApi(context)
    // Values 2 and 3 get their own labels. Every other value, including 1, shows the open provider
    // label.
    val weatherProviderString = when (weatherProvider) {
        2 -> context.getString(R.string.weather_provider_dark)
        3 -> context.getString(R.string.weather_provider_test)
        else -> context.getString(R.string.weather_provider_open)
    }
    PreferencesManager.getPremiumStatus(context)
    settings.add(Config(title = context.getString(R.string.weather_title), type = TYPE_HEADER, id = NO_ID))
    // The icon uses the same weatherUnit == 1 test as the subtitle, so the text and the icon
    // always agree.
    settings.add(Config(title = context.getString(R.string.weather_unit), id = 503, subtitle = weatherUnitString, imageId = if (weatherUnit == 1) R.drawable.ic_farenheit else R.drawable.ic_celcius))
    settings.add(Config(title = context.getString(R.string.weather_location), id = 501, imageId = R.drawable.ic_gps))
    settings.add(Config(title = context.getString(R.string.weather_providers), id = 502, subtitle = weatherProviderString, imageId = R.drawable.ic_provider))
    settings.add(Config(title = "", type = TYPE_HEADER, id = NO_ID))
    return settings
}

/**
 * This picker offers only values 1 and 2, matching the first two labels in getWeatherSettings. The
 * value 3 label there has no row here.
 */
fun getWeatherProviders(context: Context): ArrayList<Config> {
    val settings = ArrayList<Config>()
    PreferencesManager.getPremiumStatus(context)
    settings.add(Config(title = context.getString(R.string.weather_providers), type = TYPE_HEADER, id = NO_ID))
    settings.add(Config(title = context.getString(R.string.weather_provider_open), imageId = R.drawable.ic_gps,
            value = 1))
    settings.add(Config(title = context.getString(R.string.weather_provider_dark), imageId = R.drawable.ic_gps,
            value = 2))
    settings.add(Config(title = "", type = TYPE_HEADER, id = NO_ID))
    return settings
}

fun getNotificationsOptions(context: Context): ArrayList<Config> {
    val settings = ArrayList<Config>()
    // Each icon setting is shown only as enabled or disabled text; tapping is left to id
    // 1001 or 1002.
    val topNotification = if (PreferencesManager.isTopIconShown(context)) context.getString(R.string.enabled) else context.getString(R.string.disabled)
    // Top and bottom are read separately, so each row's subtitle reflects only its own flag.
    val bottomNotification = if (PreferencesManager.isBottomIconShown(context)) context.getString(R.string.enabled) else context.getString(R.string.disabled)
    settings.add(Config(title = context.getString(R.string.setting_notif_title), type = TYPE_HEADER, id = NO_ID))
    settings.add(Config(title = context.getString(R.string.setting_notif_top), id = 1001, subtitle = topNotification, imageId = R.drawable.ic_top_notif))
    settings.add(Config(title = context.getString(R.string.setting_notif_bottom), id = 1002, subtitle = bottomNotification, imageId = R.drawable.ic_bottom_notif))
    settings.add(Config(title = "", type = TYPE_HEADER, id = NO_ID))
    return settings
}
