package ch.soon.weather.darksky.models

/**
 * One day of the daily forecasts set.
 *
 */
data class DSDailyData(
    val cloudCover: Double,
    val dewPoint: Double,
    val humidity: Double,
    val icon: String,
    val precipIntensity: Double,
    val precipIntensityMax: Double,
    val precipProbability: Double,
    val pressure: Double,
    val summary: String,
    val sunriseTime: Long,
    val sunsetTime: Long,
    val temperatureHigh: Double,
    val temperatureHighTime: Long,
    val temperatureLow: Double,
    val temperatureLowTime: Long,
    val time: Long,
    val uvIndex: Double,
    val visibility: Double,
    val windBearing: Double,
    val windSpeed: Double
)
