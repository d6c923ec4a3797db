package ch.soon.weather.openweather.models.currentweather

/**
 * Current weather response. Every field may be missing, so all are nullable.
 *
 */
data class CurrentForecast(
    val coord: Coord?,
    val weather: List<Weather>?,
    val main: Main?,
    val visibility: Int?,
    val wind: Wind?,
    val clouds: Clouds?,
    val dt: Long?,
    val sys: Sys?,
    val timezone: Int?,
    val name: String?,
    val cod: Int?
)
