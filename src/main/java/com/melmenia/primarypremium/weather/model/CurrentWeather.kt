/*
 * Holds one current reading; sunrise and sunset may be null, and partOfDay defaults to 2.
 */
package com.melmenia.primarypremium.weather.model

import java.util.Date

class CurrentWeather(
    var weatherState: Int,
    var sunrise: Date?,
    var sunset: Date?,
    var location: String,
    var temperature: Double,
    var partOfDay: Int = 2
)
