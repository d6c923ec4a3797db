package ch.soon.weather.openweather.constant

/**
 * Units.
 *
 */
object Units {
    /**
     * Without either value the service answers in Kelvin.
     */
    val IMPERIAL = "imperial"
    val METRIC = "metric"
}
