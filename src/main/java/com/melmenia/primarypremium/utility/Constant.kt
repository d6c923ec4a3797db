/*
 * Shared data-layer paths, map keys and request codes for messages between phone and watch. Each
 * message path is built by appending a suffix to path. Settings messages carry a REQUEST_CODE that
 * selects which key the receiver reads.
 */
package com.melmenia.primarypremium.utility

const val path = "/watch_face_config/primary"

const val watchfaceConfigPath = "/settings/config"

const val basicSettingPath = "/settings/basic"
const val weatherSettingPath = "/settings/weather"
const val extraSettingPath = "/settings/other"
const val fitSettingPath = "/settings/fit"

const val infoPath = "/info"

const val newDataRequestKey = "new_data"
/**
 * This resolves to "/watch_face_config/primary/new_data_request".
 */
const val newDataRequestPath = "$path/new_data_request"

const val keyWeatherUnit = "WEATHER_UNIT"
const val keyWeatherTemperature = "WEATHER_TEMPERATURE" // string type
const val keyRemoteInstall = "REMOTE_INSTALL"
const val keyDistanceUnit = "DISTANCE_UNIT"
const val keyHourFormat = "HOUR_FORMAT"
const val keyTapIndicator = "TAP_INDICATOR"
const val keyScreenTime = "SCREEN_TIME"

/**
 * The codes are grouped by path: 1001–1003 are basic settings, 1234 is the extra path, 2001 is
 * fitness and 3001–3002 are weather.
 */
const val screenTimeRequestCode = 1001
const val hourFormatRequestCode = 1002
const val tapIndicatorRequestCode = 1003
const val remoteInstallRequestCode = 1234
const val weatherRequestCode = 3001
const val temperatureRequestCode = 3002
const val distanceRequestCode = 2001
