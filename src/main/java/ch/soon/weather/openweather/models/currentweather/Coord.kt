/*
 * Coordinates echoed in the current-weather response; Gson leaves either one null when missing.
 */
package ch.soon.weather.openweather.models.currentweather

data class Coord(
    val lon: Double?,
    val lat: Double?
)
