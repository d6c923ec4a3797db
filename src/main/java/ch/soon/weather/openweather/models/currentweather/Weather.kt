package ch.soon.weather.openweather.models.currentweather

/**
 * One weather condition: id is the condition code (2xx thunderstorm ... 800 clear, 80x clouds).
 *
 */
data class Weather(
    val id: Int?,
    val main: String?,
    val description: String?,
    val icon: String?
)
