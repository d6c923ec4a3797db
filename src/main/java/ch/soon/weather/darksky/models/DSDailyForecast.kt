package ch.soon.weather.darksky.models

/**
 * Daily forecasts set.
 *
 */
data class DSDailyForecast(
    val data: List<DSDailyData>,
    val icon: String,
    val summary: String
)
