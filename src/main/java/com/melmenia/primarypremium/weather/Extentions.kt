package com.melmenia.primarypremium.weather

import ch.soon.weather.darksky.models.DSCurrentForecast
import ch.soon.weather.darksky.models.DSDailyData
import ch.soon.weather.darksky.models.DSDailyForecast
import ch.soon.weather.darksky.models.DSHourlyData
import ch.soon.weather.darksky.models.DSHourlyForecast
import ch.soon.weather.darksky.models.WeatherForecast
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.belvavio.core.utils.DateUtils
import com.melmenia.primarypremium.weather.model.AllWeather
import com.melmenia.primarypremium.weather.model.CurrentWeather
import com.melmenia.primarypremium.weather.model.DailyWeather
import com.melmenia.primarypremium.weather.model.HourlyWeather
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Convert Open Weather data structure to internal data structure
 */
fun CurrentForecast.toCurrentWeather(): CurrentWeather {
    // A missing condition id becomes 1000, which matches no range and maps to state 1. Missing
    // sunrise or sunset becomes 0, which longToDate keeps as Date(0).
    return CurrentWeather(
        weatherState =  getStateForOpenWeather(this.weather?.get(0)?.id ?: 1000),
        sunrise = longToDate(this.sys?.sunrise ?: 0),
        sunset = longToDate( this.sys?.sunset ?: 0),
        location = this.name ?: "",
        temperature = this.main?.temp ?: 0.0
    )
}

/**
 * Map an Open Weather condition id to an internal weather state
 */
fun getStateForOpenWeather(weatherId: Int): Int {
    // Branches are tested in order. Ids 400..499, 505..510, 800 and anything outside 200..804
    // fall through to state 1.
    return if (weatherId in 200..299) {
        5
    } else if (weatherId in 300..399) {
        7
    } else if (weatherId in 500..504) {
        6
    } else if (weatherId == 511) {
        8
    } else if (weatherId in 512..599) {
        7
    } else if (weatherId in 600..699) {
        8
    } else if (weatherId in 700..799) {
        11
    } else if (weatherId == 801) {
        2
    } else if (weatherId == 802) {
        3
    } else if (weatherId == 803 || weatherId == 804) {
        4
    } else {
        1
    }
}

/**
 * Convert Dark Sky current data structure to internal data structure
 */
fun DSCurrentForecast.toCurrentWeather(weatherUnit: Int): CurrentWeather {
    return CurrentWeather(
    weatherState = getStateForDarkSkyApi(weatherUnit, this.icon, this.cloudCover, this.precipIntensity),
    sunrise = null,
    sunset = null,
    location = "",
    temperature = this.temperature)
}

/**
 * Convert Dark Sky hourly data structure to internal data structure
 */
fun DSHourlyForecast.toHourlyWeather(weatherUnit: Int): ArrayList<HourlyWeather> {
    val hourlyWeatherList : ArrayList<HourlyWeather> = arrayListOf()
    for (hour in this.hourlyData) {
        hourlyWeatherList.add(hour.toHourlyData(weatherUnit))
    }
    // Drops hours before the start of the next hour, so the list begins at the next full hour.
    return removeTrailingHourlyForecasts(hourlyWeatherList)
}

/**
 * Convert Dark Sky single hourly data structure to internal data structure
 */
fun DSHourlyData.toHourlyData(weatherUnit: Int): HourlyWeather {
    return HourlyWeather(
    weatherState = getStateForDarkSkyApi(weatherUnit, this.icon, this.cloudCover, this.precipIntensity),
    temperature = this.temperature,
    date = longToDate(this.time)
    )
}

/**
 * Convert Dark Sky daily data structure to internal data structure
 */
fun DSDailyForecast.toDailyWeather(weatherUnit: Int): ArrayList<DailyWeather> {
    val dailyWeatherList : ArrayList<DailyWeather> = arrayListOf()
    for (day in this.data) {
        dailyWeatherList.add(day.toDailyWeather(weatherUnit))
    }
    return dailyWeatherList
}

/**
 * Convert Dark Sky single daily data structure to internal data structure
 */
fun DSDailyData.toDailyWeather(weatherUnit: Int): DailyWeather {
    return DailyWeather(
    weatherState = getStateForDarkSkyApi(weatherUnit, this.icon, this.cloudCover, this.precipIntensity),
    temperature = this.temperatureHigh,
    sunrise = Date(sunriseTime * 1000),
    sunset = Date(sunsetTime * 1000),
    date = longToDate(this.time)
    )
}

/**
 * Convert Dark Sky forecast data structure to internal data structure
 */
fun WeatherForecast.toAllWeather(weatherUnit: Int): AllWeather {
    return AllWeather(
    current = this.currently.toCurrentWeather(weatherUnit),
    hourly = this.hourly.toHourlyWeather(weatherUnit),
    daily = this.daily.toDailyWeather(weatherUnit)
    )
}

/**
 * Start of the day `interval` days from now in the default time zone. The default of 1 gives
 * tomorrow.
 */
fun getNextDay(interval: Int = 1) : Date {
    val calendar = Calendar.getInstance()
    calendar.add(Calendar.DAY_OF_MONTH, interval)
    calendar.set(Calendar.HOUR, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    return DateUtils.clearTime(calendar.time)
}

fun removeTrailingDailyForecasts(weatherList: ArrayList<DailyWeather>): ArrayList<DailyWeather> {
    // clone list
    val clonedList = ArrayList(weatherList)
    val nextDay = getNextDay()
    // Stops at the first entry on or after the cutoff, so it relies on ascending dates. It works
    // on a copy, leaves the input unchanged, and returns an empty list for empty input.
    while (clonedList.isNotEmpty() && clonedList[0].date.before(nextDay)) {
        clonedList.removeAt(0);
    }
    return clonedList
}

fun removeTrailingHourlyForecasts(weatherList: ArrayList<HourlyWeather>): ArrayList<HourlyWeather> {
    // clone list
    val clonedList = ArrayList(weatherList)
    // At 14:25 the cutoff is 15:00, so a 14:00 entry is removed. A 15:00 entry is kept because
    // before() is strict.
    val nextHour = getRoundHour(1)
    while (clonedList.isNotEmpty() && clonedList[0].date.before(nextHour)) {
        clonedList.removeAt(0);
    }
    return clonedList
}

/**
 * Start of the hour `interval` hours from now. Calendar.add carries into the day, so 23:40 plus 1
 * gives 00:00 the next day.
 */
fun getRoundHour(interval: Int = 0): Date {
    val now = Date(System.currentTimeMillis())
    val calendar = Calendar.getInstance()
    calendar.time = now
    calendar.add(Calendar.HOUR, interval)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)

    return calendar.time
}

/**
 * Scale a positive timestamp up to milliseconds (13 digits) and wrap it in a Date
 */
fun longToDate(time: Long): Date {
    // Pads to 13 digits, e.g. 1_234_567_890 → ×10 three times → 1_234_567_890_000. Zero, negatives
    // and values of 13 or more digits pass through unchanged.
    val dateSource : Long = if (time > 0) {
        var result = time
        while (result.toString().length < 13) {
            result *= 10
        }
        result
    } else {
        time
    }

    return Date(dateSource)
}

fun getStateForDarkSkyApi(weatherUnit: Int, iconName: String, cloudCover: Double, precipIntensity: Double): Int {
    // precipitation intensity above which rain counts as heavy
    val raining = if (weatherUnit == 2) 4.0 else 0.15

    // Locale.ENGLISH keeps lowercasing independent of the device locale. Trimming tolerates padded
    // names. Unknown names map to 1. A cloudCover of exactly 0.75 gives 3, not 4.
    return when (iconName.toLowerCase(Locale.ENGLISH).trim()) {
        "clear-day" -> 1
        "clear-night" -> 1
        "partly-cloudy-day" -> 2
        "partly-cloudy-night" -> 2
        "cloudy" -> if (cloudCover > 0.75) 4 else 3
        "rain" -> if (precipIntensity > raining) 7 else 6
        "thunderstorm" -> 5
        "wind" -> 10
        "fog" -> 11
        "tornado" -> 5
        "hail" -> 5
        "sleet" -> 6
        "snow" -> 8
        else -> 1
    }
}
