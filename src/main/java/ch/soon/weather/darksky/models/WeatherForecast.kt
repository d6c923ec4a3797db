package ch.soon.weather.darksky.models

/**
 * Forecast response. A block left out through the exclude option is missing from the response,
 * and Gson leaves that property null despite its type.
 *
 */
data class WeatherForecast(
    val latitude: Double,
    val longitude: Double,
    val timezone: String,
    val offset: Double,
    val currently: DSCurrentForecast,
    val hourly: DSHourlyForecast,
    val daily: DSDailyForecast
)
