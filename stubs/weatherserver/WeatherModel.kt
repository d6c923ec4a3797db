// Part of the weather servers' stand-in: the plain formulas the answers are computed from
// (metric values; the server converts them to the requested units).
package weatherserver

import java.time.Instant
import java.time.ZoneOffset

/**
 * Weather at one place: temperature from latitude, season and hour; clouds, rain and wind from
 * slow waves over place and time; sunrise and sunset from the sun's declination.
 */
internal class WeatherModel(private val lat: Double, private val lon: Double) {

    class Conditions(
        val time: Long,
        val tempC: Double,
        val apparentC: Double,
        val dewPointC: Double,
        val humidity: Double,
        val cloudCover: Double,
        val precipMm: Double,
        val precipProbability: Double,
        val pressure: Double,
        val windMs: Double,
        val windBearing: Double,
        val visibilityKm: Double,
        val uvIndex: Double,
        val ozone: Double,
        val sunrise: Long,
        val sunset: Long,
        val isDay: Boolean
    )

    /** Local time zone: whole hours from the longitude. */
    val offsetSeconds = Math.round(lon / 15).toInt() * 3600

    val timezone: String
        get() {
            val hours = offsetSeconds / 3600
            // POSIX-style names invert the sign: UTC+3 is Etc/GMT-3.
            return if (hours == 0) "Etc/GMT" else "Etc/GMT" + (if (hours > 0) "-" else "+") + Math.abs(hours)
        }

    /** Start of the local day holding time, in Unix seconds. */
    fun dayStart(time: Long): Long = Math.floorDiv(time + offsetSeconds, 86400L) * 86400L - offsetSeconds

    /** The 24 hours of the local day starting at dayStart. */
    fun day(dayStart: Long): List<Conditions> = (0 until 24).map { at(dayStart + it * 3600L) }

    fun at(time: Long): Conditions {
        val local = Instant.ofEpochSecond(time).atOffset(ZoneOffset.ofTotalSeconds(offsetSeconds))
        val dayOfYear = local.dayOfYear
        val hour = local.hour + local.minute / 60.0
        val hours = time / 3600.0

        val season = 0.25 * Math.abs(lat) * Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.25) * Math.signum(lat)
        val tempC = 28 - 0.6 * Math.abs(lat) + season + 4 * Math.cos(2 * Math.PI * (hour - 15) / 24)

        val cloudCover = (0.5 + 0.5 * Math.sin(lat * 0.9 + lon * 0.4 + hours / 7)).coerceIn(0.0, 1.0)
        val humidity = 0.35 + 0.6 * cloudCover
        val precipMm = if (cloudCover > 0.8) (cloudCover - 0.8) * 25 else 0.0
        val windMs = 2 + 3 * (1 + Math.sin(lon * 0.3 + hours / 5))
        val windBearing = ((lat * 37 + lon * 11 + hours * 5) % 360 + 360) % 360

        // Apparent temperature (Steadman): vapour pressure in hPa, wind in m/s.
        val vapour = humidity * 6.105 * Math.exp(17.27 * tempC / (237.7 + tempC))
        val apparentC = tempC + 0.33 * vapour - 0.70 * windMs - 4.0

        val start = dayStart(time)
        val (sunrise, sunset) = sunTimes(start)
        val isDay = time in sunrise until sunset
        val sunHeight = if (isDay && sunset > sunrise) Math.sin(Math.PI * (time - sunrise) / (sunset - sunrise)) else 0.0
        val noonElevation = Math.cos(Math.toRadians(lat - declination(dayOfYear)))

        return Conditions(
            time = time,
            tempC = tempC,
            apparentC = apparentC,
            dewPointC = tempC - (100 - humidity * 100) / 5,
            humidity = humidity,
            cloudCover = cloudCover,
            precipMm = precipMm,
            precipProbability = ((cloudCover - 0.6) / 0.4).coerceIn(0.0, 1.0),
            pressure = 1020 - 15 * cloudCover,
            windMs = windMs,
            windBearing = windBearing,
            visibilityKm = 16.09 * (1 - 0.6 * cloudCover),
            uvIndex = Math.max(0.0, 11 * noonElevation * sunHeight * (1 - 0.7 * cloudCover)),
            ozone = 280 + Math.abs(lat),
            sunrise = sunrise,
            sunset = sunset,
            isDay = isDay
        )
    }

    /** Distance to the nearest rain: the hours until rain arrives here (up to 48) at 30 km/h. */
    fun stormDistanceKm(time: Long): Double {
        var hoursAhead = 0
        while (hoursAhead < 48 && at(time + hoursAhead * 3600L).precipMm <= 0) hoursAhead++
        return hoursAhead * 30.0
    }

    /** Sun's declination in degrees on a day of the year. */
    private fun declination(dayOfYear: Int) = -23.44 * Math.cos(2 * Math.PI * (dayOfYear + 10) / 365)

    /**
     * Sunrise and sunset of the local day starting at dayStart: solar noon from the longitude,
     * half the day length from the hour angle where the sun crosses the horizon. The sun stays up
     * all day (or down) near the poles in summer (or winter).
     */
    private fun sunTimes(dayStart: Long): Pair<Long, Long> {
        val date = Instant.ofEpochSecond(dayStart + offsetSeconds).atOffset(ZoneOffset.UTC)
        val utcMidnight = date.toLocalDate().atStartOfDay().toEpochSecond(ZoneOffset.UTC)
        val noon = utcMidnight + Math.round((12 - lon / 15) * 3600)
        val cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination(date.dayOfYear)))
        val halfDay = when {
            cosH <= -1 -> 43200L
            cosH >= 1 -> 0L
            else -> Math.round(Math.toDegrees(Math.acos(cosH)) / 15 * 3600)
        }
        return Pair(noon - halfDay, noon + halfDay)
    }
}
