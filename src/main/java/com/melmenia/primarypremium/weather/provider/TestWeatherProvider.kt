/*
 * Produces made-up current weather without a network call. Each updateWeather moves to the next
 * weather state in a fixed cycle and notifies the listener synchronously, with a random
 * whole-number temperature. Sunrise is the construction time and sunset is one day later. Helper
 * methods build fixed hourly and daily lists from the current state.
 */
package com.melmenia.primarypremium.weather.provider

import com.melmenia.primarypremium.weather.model.CurrentWeather
import com.melmenia.primarypremium.weather.model.DailyWeather
import com.melmenia.primarypremium.weather.model.HourlyWeather
import java.util.Calendar
import java.util.Date

class TestWeatherProvider: IWeatherProvider {
    private val TAG = TestWeatherProvider::class.java.simpleName
    override var weatherUpdateListener: IWeatherProvider.OnWeatherUpdateListener? = null

    private var currentState = 1
    private val calendar = Calendar.getInstance()
    /**
     * Initializers run in declaration order, so this reads the calendar before the init block
     * advances it and keeps the construction time.
     */
    private var sunrise: Date = calendar.time
    private var tomorrow: Date
    private var sunset: Date

    /**
     * Moves the shared calendar one day ahead; for example, if the object is created at 10:00
     * Monday, tomorrow and sunset become 10:00 Tuesday.
     */
    init {
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        tomorrow = calendar.time
        sunset = tomorrow
    }

    private var currentLocation = "Barcelona"
    private var currentTemperature = 23.3

    override fun setUnits(units: Int) {

    }

    override fun setLang(lang: String) {

    }

    override fun updateWeather(lat: Double, lon: Double) {
        // The state advances before the reading is built, so the first update reports state 2, not
        // 1.
        getNextWeatherState()

        val currentWeather = CurrentWeather(currentState,
            sunrise, sunset, currentLocation, (0..50).random().toDouble())
        weatherUpdateListener?.onCurrentWeatherUpdated(currentWeather)

    }

    override fun doOnDestroy() {

    }

    private fun getNextWeatherState() {
        // Cycles through 1 to 8, then 11, then back to 1; any other value, such as 9, restarts at
        // 1.
        currentState = when (currentState) {
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            5 -> 6
            6 -> 7
            7 -> 8
            8 -> 11
            else -> 1
        }
    }

    private fun toggleDayNight() {
        // Alternates between sunset equal to sunrise and sunset set to tomorrow, a day later.
        sunset = if (sunset == sunrise) tomorrow else sunrise
    }

    private fun getHourlyWeather(): ArrayList<HourlyWeather> {
        val calendarNowHourly = Calendar.getInstance()
        calendarNowHourly.time = Date(System.currentTimeMillis())
        val hourlyWeatherList = ArrayList<HourlyWeather>()
        val weatherTemperatures = arrayListOf(21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0, 21.0)
        // Builds twelve entries. The hour is added before the time is read, so the first entry is
        // one hour after now and the last is twelve hours after, rolling into the next day when
        // needed.
        for (i in 0..11) {
            val weatherState = currentState
            val weatherTemperature = weatherTemperatures[i]
            calendarNowHourly.add(Calendar.HOUR_OF_DAY, 1)

            val hourly = HourlyWeather(
                weatherState,
                weatherTemperature,
                calendarNowHourly.time
            )
            hourlyWeatherList.add(hourly)
        }
        return hourlyWeatherList
    }

    private fun getDailyWeather(): ArrayList<DailyWeather> {
        // Sunrise is set one millisecond before the current time and sunset one millisecond after,
        // so now falls between them.
        val dailyWeather =
            DailyWeather(
                currentState,
                23.0,
                Date(System.currentTimeMillis() - 1),
                Date(System.currentTimeMillis() + 1),
                Date(System.currentTimeMillis())
            )
        val dailyWeatherList = ArrayList<DailyWeather>()
        // The same object is added five times, so a change to one entry shows in all of them.
        dailyWeatherList.add(dailyWeather)
        dailyWeatherList.add(dailyWeather)
        dailyWeatherList.add(dailyWeather)
        dailyWeatherList.add(dailyWeather)
        dailyWeatherList.add(dailyWeather)
        return dailyWeatherList
    }
}
