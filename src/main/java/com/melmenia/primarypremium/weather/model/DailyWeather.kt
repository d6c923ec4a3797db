/*
 * Holds one day's forecast, whose sunrise, sunset and date are all non-null.
 */
package com.melmenia.primarypremium.weather.model

import java.util.Date

class DailyWeather(
    var weatherState: Int,
    var temperature: Double,
    var sunrise: Date,
    var sunset: Date,
    var date: Date
)
