/*
 * Clouds object of the current-weather response; its one field stays null when absent.
 */
package ch.soon.weather.openweather.models.currentweather

data class Clouds(
    val all: Int?
)
