package ch.soon.weather.darksky.models

import com.google.gson.annotations.SerializedName

/**
 * Hourly forecasts set.
 *
 */
data class DSHourlyForecast(
    @SerializedName("data")
    val hourlyData: List<DSHourlyData>,
    val icon: String,
    val summary: String
)
