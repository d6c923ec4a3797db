/*
 * Main readings of the current-weather response; SerializedName maps the snake_case JSON keys, and
 * absent values stay null.
 */
package ch.soon.weather.openweather.models.currentweather

import com.google.gson.annotations.SerializedName

data class Main(
    val temp: Double?,
    @SerializedName("feels_like")
    val feelsLike: Double?,
    @SerializedName("temp_min")
    val tempMin: Double?,
    @SerializedName("temp_max")
    val tempMax: Double?,
    val pressure: Double?,
    val humidity: Double?
)
