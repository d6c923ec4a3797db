/*
 * Holds one hourly forecast entry; partOfDay stays at its default of 2 until a provider sets it.
 */
package com.melmenia.primarypremium.weather.model

import java.util.Date

class HourlyWeather(
    var weatherState: Int,
    var temperature: Double,
    var date: Date,
    var partOfDay: Int = 2
)
