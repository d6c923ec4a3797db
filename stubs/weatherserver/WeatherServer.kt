// Stand-in for the OpenWeatherMap current-weather and Dark Sky forecast servers: a local HTTP
// server that computes each answer from the request's coordinates, time and units.
package weatherserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.util.Collections
import java.util.Locale

/**
 * Serves `GET /data/2.5/weather?lat&lon&units&appid` (OpenWeatherMap) and
 * `GET /forecast/{key}/{lat},{lon}[,{time}]?units&exclude` (Dark Sky) on a free loopback port.
 */
class WeatherServer {
    private var server: HttpServer? = null
    private val gson = Gson()

    /** The root URL, ending with "/", while the server runs. */
    var baseUrl: String? = null
        private set

    /** The coordinates of each current-weather request, in the order they came. */
    val asked: MutableList<Pair<Double, Double>> = Collections.synchronizedList(ArrayList())

    fun start(): String {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.start()
        server = httpServer
        val url = "http://${httpServer.address.hostString}:${httpServer.address.port}/"
        baseUrl = url
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
        baseUrl = null
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = answer(exchange.requestURI)
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(uri: URI): Pair<Int, Any> {
        val path = uri.rawPath
        val query = parseQuery(uri.rawQuery)
        return when {
            path == "/data/2.5/weather" -> openWeatherMap(query)
            path.startsWith("/forecast/") -> darkSky(URLDecoder.decode(path.removePrefix("/forecast/"), "UTF-8"), query)
            else -> 404 to mapOf("code" to 404, "message" to "Not found: $path")
        }
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> {
        if (rawQuery.isNullOrEmpty()) return emptyMap()
        return rawQuery.split("&").filter { it.isNotEmpty() }.associate {
            val name = it.substringBefore("=")
            val value = if (it.contains("=")) it.substringAfter("=") else ""
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    // ------------------------------------- OpenWeatherMap ---------------------------------------
    private fun openWeatherMap(query: Map<String, String>): Pair<Int, Any> {
        // Any non-empty appid is accepted here, while OpenWeatherMap also answers 401 for a key it
        // does not know.
        if (query["appid"].isNullOrEmpty()) {
            return 401 to mapOf("cod" to 401, "message" to "Invalid API key.")
        }
        val lat = query["lat"]?.toDoubleOrNull()
        val lon = query["lon"]?.toDoubleOrNull()
        if (lat == null || lon == null) return 400 to mapOf("cod" to "400", "message" to "Nothing to geocode")
        asked.add(lat to lon)
        if (lat !in -90.0..90.0) return 400 to mapOf("cod" to "400", "message" to "wrong latitude")
        if (lon !in -180.0..180.0) return 400 to mapOf("cod" to "400", "message" to "wrong longitude")

        // Without units the temperature is in Kelvin; speeds are m/s except for imperial (mph).
        val units = query["units"]
        val temp: (Double) -> Double = when (units) {
            "metric" -> { c -> c }
            "imperial" -> { c -> c * 9 / 5 + 32 }
            else -> { c -> c + 273.15 }
        }
        val speed: (Double) -> Double = if (units == "imperial") { ms -> ms * 2.23694 } else { ms -> ms }

        val model = WeatherModel(lat, lon)
        val now = System.currentTimeMillis() / 1000
        val c = model.at(now)
        val day = model.day(model.dayStart(now))
        val (id, main, description, icon) = owmCondition(c)
        // Unlike OpenWeatherMap, whose name is the nearest place and whose sys also gives the
        // country, name here is built from the coordinates (lat 51.5, lon -0.12 gives "51.50N
        // 0.12W"), and sys holds only the sun times.
        return 200 to mapOf(
            "coord" to mapOf("lon" to lon, "lat" to lat),
            "weather" to listOf(mapOf("id" to id, "main" to main, "description" to description,
                    "icon" to icon + if (c.isDay) "d" else "n")),
            "base" to "stations",
            "main" to mapOf(
                "temp" to r(temp(c.tempC)),
                "feels_like" to r(temp(c.apparentC)),
                "temp_min" to r(temp(day.minOf { it.tempC })),
                "temp_max" to r(temp(day.maxOf { it.tempC })),
                "pressure" to r(c.pressure),
                "humidity" to Math.round(c.humidity * 100)),
            "visibility" to Math.round(c.visibilityKm * 1000),
            "wind" to mapOf("speed" to r(speed(c.windMs)), "deg" to Math.round(c.windBearing)),
            "clouds" to mapOf("all" to Math.round(c.cloudCover * 100)),
            "dt" to now,
            "sys" to mapOf("sunrise" to c.sunrise, "sunset" to c.sunset),
            "timezone" to model.offsetSeconds,
            "name" to String.format(Locale.US, "%.2f%s %.2f%s", Math.abs(lat), if (lat >= 0) "N" else "S", Math.abs(lon), if (lon >= 0) "E" else "W"),
            "cod" to 200)
    }

    private data class OwmCondition(val id: Int, val main: String, val description: String, val icon: String)

    private fun owmCondition(c: WeatherModel.Conditions): OwmCondition = when {
        c.precipMm > 0 && c.tempC <= 0 ->
            if (c.precipMm < 1) OwmCondition(600, "Snow", "light snow", "13") else OwmCondition(601, "Snow", "snow", "13")
        c.precipMm > 0 -> when {
            c.precipMm < 2.5 -> OwmCondition(500, "Rain", "light rain", "10")
            c.precipMm < 7.6 -> OwmCondition(501, "Rain", "moderate rain", "10")
            else -> OwmCondition(502, "Rain", "heavy intensity rain", "10")
        }
        c.cloudCover < 0.11 -> OwmCondition(800, "Clear", "clear sky", "01")
        c.cloudCover < 0.25 -> OwmCondition(801, "Clouds", "few clouds", "02")
        c.cloudCover < 0.5 -> OwmCondition(802, "Clouds", "scattered clouds", "03")
        c.cloudCover < 0.85 -> OwmCondition(803, "Clouds", "broken clouds", "04")
        else -> OwmCondition(804, "Clouds", "overcast clouds", "04")
    }

    // ----------------------------------------- Dark Sky -----------------------------------------
    private fun darkSky(rest: String, query: Map<String, String>): Pair<Int, Any> {
        // rest is "{key}/{lat},{lon}[,{time}]"; without a key it is only the coordinates.
        val parts = rest.split("/")
        // Any non-empty key passes here, while Dark Sky rejects keys that do not belong to an
        // account.
        if (parts.size < 2 || parts[0].isEmpty()) {
            return 401 to mapOf("code" to 401, "message" to "Missing or invalid API key.")
        }
        if (parts.size != 2) return 404 to mapOf("code" to 404, "message" to "Not found: /forecast/$rest")
        val request = parts[1].split(",")
        val lat = request.getOrNull(0)?.toDoubleOrNull()
        val lon = request.getOrNull(1)?.toDoubleOrNull()
        // Only Unix seconds are taken here, so a time written as [YYYY]-[MM]-[DD]T[HH]:[MM]:[SS],
        // which Dark Sky also accepts, gives 400.
        val time = if (request.size == 3) request[2].toLongOrNull() else null
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0 ||
                request.size > 3 || (request.size == 3 && time == null)) {
            return 400 to mapOf("code" to 400, "message" to "The given location is invalid.")
        }

        // "us" (the default) gives °F, mph, miles and in/h; the other unit systems °C, m/s, km, mm/h.
        val us = (query["units"] ?: "us") == "us"
        val exclude = query["exclude"]?.split(",")?.map { it.trim() }?.toSet() ?: emptySet()
        val model = WeatherModel(lat, lon)
        val now = time ?: System.currentTimeMillis() / 1000

        // Dark Sky also adds minutely, alerts and flags blocks, with flags naming the units used;
        // only currently, hourly and daily are built here, so excluding all three leaves just the
        // position and offset.
        val result = LinkedHashMap<String, Any>()
        result["latitude"] = lat
        result["longitude"] = lon
        result["timezone"] = model.timezone
        result["offset"] = model.offsetSeconds / 3600.0
        if ("currently" !in exclude) {
            val c = model.at(now)
            result["currently"] = dsPoint(c, us) + mapOf(
                "nearestStormDistance" to if (c.precipMm > 0) 0.0 else r(dist(model.stormDistanceKm(now), us)),
                "nearestStormBearing" to Math.round(c.windBearing).toDouble())
        }
        if ("hourly" !in exclude) {
            // A time machine request covers that local day, a forecast the next 48 hours.
            val first = if (time != null) model.dayStart(now) else now - now % 3600
            val hours = (0 until if (time != null) 24 else 49).map { model.at(first + it * 3600L) }
            val icon = hours.map { dsIcon(it) }.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
            result["hourly"] = mapOf("summary" to dsSummary(icon), "icon" to icon, "data" to hours.map { dsPoint(it, us) })
        }
        if ("daily" !in exclude) {
            val first = model.dayStart(now)
            val days = (0 until if (time != null) 1 else 8).map { dsDay(model.day(first + it * 86400L), us) }
            val icon = days.map { it["icon"] as String }.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
            result["daily"] = mapOf("summary" to dsSummary(icon), "icon" to icon, "data" to days)
        }
        return 200 to result
    }

    private fun dsPoint(c: WeatherModel.Conditions, us: Boolean): Map<String, Any> {
        val icon = dsIcon(c)
        return linkedMapOf(
            "time" to c.time,
            "summary" to dsSummary(icon),
            "icon" to icon,
            "precipIntensity" to r4(precip(c.precipMm, us)),
            "precipProbability" to r(c.precipProbability),
            "temperature" to r(temp(c.tempC, us)),
            "apparentTemperature" to r(temp(c.apparentC, us)),
            "dewPoint" to r(temp(c.dewPointC, us)),
            "humidity" to r(c.humidity),
            "pressure" to r(c.pressure),
            "windSpeed" to r(speed(c.windMs, us)),
            "windGust" to r(speed(c.windMs * 1.5, us)),
            "windBearing" to Math.round(c.windBearing).toDouble(),
            "cloudCover" to r(c.cloudCover),
            "uvIndex" to Math.round(c.uvIndex).toDouble(),
            "visibility" to r(dist(c.visibilityKm, us)),
            "ozone" to r(c.ozone))
    }

    private fun dsDay(hours: List<WeatherModel.Conditions>, us: Boolean): Map<String, Any> {
        val high = hours.maxByOrNull { it.tempC }!!
        val low = hours.minByOrNull { it.tempC }!!
        val precipMm = hours.map { it.precipMm }.average()
        val cloudCover = hours.map { it.cloudCover }.average()
        val icon = when {
            precipMm > 0 -> if (hours.map { it.tempC }.average() <= 0) "snow" else "rain"
            cloudCover > 0.75 -> "cloudy"
            cloudCover > 0.4 -> "partly-cloudy-day"
            else -> "clear-day"
        }
        return linkedMapOf(
            "time" to hours[0].time,
            "summary" to dsSummary(icon),
            "icon" to icon,
            "sunriseTime" to hours[0].sunrise,
            "sunsetTime" to hours[0].sunset,
            "precipIntensity" to r4(precip(precipMm, us)),
            "precipIntensityMax" to r4(precip(hours.maxOf { it.precipMm }, us)),
            "precipProbability" to r(hours.maxOf { it.precipProbability }),
            "temperatureHigh" to r(temp(high.tempC, us)),
            "temperatureHighTime" to high.time,
            "temperatureLow" to r(temp(low.tempC, us)),
            "temperatureLowTime" to low.time,
            "dewPoint" to r(temp(hours.map { it.dewPointC }.average(), us)),
            "humidity" to r(hours.map { it.humidity }.average()),
            "pressure" to r(hours.map { it.pressure }.average()),
            "windSpeed" to r(speed(hours.map { it.windMs }.average(), us)),
            "windBearing" to Math.round(hours[12].windBearing).toDouble(),
            "cloudCover" to r(cloudCover),
            "uvIndex" to Math.round(hours.maxOf { it.uvIndex }).toDouble(),
            "visibility" to r(dist(hours.map { it.visibilityKm }.average(), us)))
    }

    private fun dsIcon(c: WeatherModel.Conditions): String = when {
        c.precipMm > 0 -> if (c.tempC <= 0) "snow" else "rain"
        c.cloudCover > 0.75 -> "cloudy"
        c.cloudCover > 0.4 -> if (c.isDay) "partly-cloudy-day" else "partly-cloudy-night"
        else -> if (c.isDay) "clear-day" else "clear-night"
    }

    /**
     * Each summary here is one word per icon, while Dark Sky writes a sentence for its hourly and
     * daily blocks; its icons also include wind, fog and sleet, which dsIcon and dsDay never give.
     */
    private fun dsSummary(icon: String): String = when (icon) {
        "snow" -> "Snow"
        "rain" -> "Rain"
        "cloudy" -> "Overcast"
        "partly-cloudy-day", "partly-cloudy-night" -> "Partly Cloudy"
        else -> "Clear"
    }

    private fun temp(c: Double, us: Boolean) = if (us) c * 9 / 5 + 32 else c
    /**
     * Every unit system but us gets m/s and km here, while Dark Sky gives km/h for ca and mph with
     * miles for uk2, and with auto it picks the units by location.
     */
    private fun speed(ms: Double, us: Boolean) = if (us) ms * 2.23694 else ms
    private fun dist(km: Double, us: Boolean) = if (us) km * 0.621371 else km
    private fun precip(mm: Double, us: Boolean) = if (us) mm / 25.4 else mm

    private fun r(value: Double) = Math.round(value * 100) / 100.0
    private fun r4(value: Double) = Math.round(value * 10000) / 10000.0
}
