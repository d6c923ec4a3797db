/*
 * Holds two unit-system code strings, one imperial and one metric.
 */
package ch.soon.weather.darksky.constant

/**
 * Units.
 *
 */
object DsUnits {
    val IMPERIAL = "us"
    val METRIC = "si"
}
