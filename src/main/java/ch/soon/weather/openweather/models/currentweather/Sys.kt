package ch.soon.weather.openweather.models.currentweather

/**
 * Sunrise and sunset in Unix seconds.
 *
 */
data class Sys(
    val country: String?,
    val sunrise: Long?,
    val sunset: Long?
)
