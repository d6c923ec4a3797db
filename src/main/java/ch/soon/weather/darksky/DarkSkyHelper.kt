/*
 * Wraps a Retrofit forecast service so callers can fetch a full forecast, or only its current,
 * hourly or daily section, for a latitude and longitude. Each fetch method writes an exclude entry
 * into the shared options map, then enqueues the call. That map also carries any units and
 * language set earlier. When a response arrives, a matching handle method sorts it by status code.
 * It then passes the forecast or the chosen section to the caller's callback, or a Throwable built
 * from the status or the error body. Failures with no response go straight to the callback's
 * onFailure.
 */
package ch.soon.weather.darksky

import ch.soon.weather.darksky.callbacks.DSAllWeatherCallback
import ch.soon.weather.darksky.callbacks.DSCurrentWeatherCallback
import ch.soon.weather.darksky.callbacks.DSDailyWeatherCallback
import ch.soon.weather.darksky.callbacks.DSHourlyWeatherCallback
import ch.soon.weather.darksky.models.WeatherForecast
import ch.soon.weather.darksky.network.DarkSkyClient
import ch.soon.weather.darksky.network.DarkSkyService
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * apiKey is read only in init to build the service and is not kept as a field.
 */
class DarkSkyHelper(apiKey: String) {

    /**
     * Query parameter names and forecast section names; the fetch methods join section names with
     * commas to build exclude values.
     */
    companion object {
        // query options
        private const val currently = "currently"
        private const val minutely  = "minutely"
        private const val hourly    = "hourly"
        private const val daily     = "daily"
        private const val exclude   = "exclude"
        private const val QUERY     = "q"
        private const val language  = "lang"
        private const val units     = "units"
    }

    private val darkSkyService: DarkSkyService
    /**
     * Last value given to setUnits; requests read units from options, not from this field.
     */
    private var currentUnits = ""
    private var lang = ""
    /**
     * Query parameters sent with every request. Entries persist between calls, so units and
     * language set once apply to all later fetches, while each fetch method replaces exclude.
     * LinkedHashMap keeps the parameters in insertion order when iterated.
     */
    private var options = LinkedHashMap<String, String>()


    init {
        // Built once per helper from the client for apiKey; every fetch method reuses this
        // service.
        darkSkyService = DarkSkyClient.getClient(apiKey).create(DarkSkyService::class.java)
    }

    /**
     * Add query for units
     * @param units units value for the query
     */
    fun setUnits(units: String) {
        currentUnits = units
        // Stored under the units key, so it is sent on the next and every later request until
        // replaced.
        options[DarkSkyHelper.units] = units
    }

    /**
     * Add query for language
     * @param lang User's language
     */
    fun setLang(lang: String) {
        this.lang = lang
        // Replaces any earlier language entry; it takes effect from the next fetch onward.
        options[language] = lang
    }

    private fun NoAppIdErrMessage(): Throwable {
        // Fixed error for 401 and 403 responses; the handlers use it instead of reading the error
        // body.
        return Throwable("UnAuthorized. Please set a valid Dark Sky API KEY.")
    }

    private fun NotFoundErrMsg(errorBody: String): Throwable {
        // e stays null unless the body parses and has a message field. For example,
        // {"message":"bad request"} gives Throwable("bad request"), while non-JSON text or a
        // missing field throws JSONException and yields the generic text.
        var e: Throwable? = null
        try {
            val json = JSONObject(errorBody)
            e = Throwable(json.getString("message"))
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }
        return e?: Throwable("An unexpected error occurred.")
    }

    /**
     * Get the full forecast (without minutely data and alerts) matching the given lat long value
     */
    fun getAllWeather(lat: Double, lon: Double, callbackDS: DSAllWeatherCallback) {
        // Only minutely and alerts are dropped, so the body keeps currently, hourly and daily. It
        // uses the same service call as getCurrentWeather and differs only in exclude.
        options[exclude] = minutely + ", alerts"
        darkSkyService
                .getCurrentWeather(lat, lon, options)
                .enqueue(object : Callback<WeatherForecast> {
                    override fun onResponse(call: Call<WeatherForecast>, response: Response<WeatherForecast>) {
                        handleAllWeatherResponse(response, callbackDS)
                    }
                    override fun onFailure(call: Call<WeatherForecast>, throwable: Throwable) {
                        callbackDS.onFailure(throwable)
                    }
                })
    }

    /**
     * Get current weather matching the given lat long value
     */
    fun getCurrentWeather(lat: Double, lon: Double, callbackDS: DSCurrentWeatherCallback) {
        // Builds "daily,minutely,hourly", so only the currently section is requested.
        options[exclude] = daily + "," + minutely + "," + hourly
        darkSkyService
                .getCurrentWeather(lat, lon, options)
                .enqueue(object : Callback<WeatherForecast> {
                    override fun onResponse(call: Call<WeatherForecast>, response: Response<WeatherForecast>) {
                        handleCurrentWeatherResponse(response, callbackDS)
                    }
                    override fun onFailure(call: Call<WeatherForecast>, throwable: Throwable) {
                        callbackDS.onFailure(throwable)
                    }
                })
    }


    /**
     * getHourlyWeather
     * @param time when to get the forecast, in seconds. Default is the current time
     */
    fun getHourlyWeather(lat: Double, lon: Double, time: Long = (System.currentTimeMillis()/1000), callback: DSHourlyWeatherCallback) {
        // Excludes every section but hourly, which is what handleHourlyWeatherResponse passes on.
        options[exclude] = daily + "," + currently + "," + minutely
        darkSkyService
                .getHourlyWeather(lat, lon, time, options)
                .enqueue(object: Callback<WeatherForecast>{
                    override fun onResponse(call: Call<WeatherForecast>, response: Response<WeatherForecast>) {
                        handleHourlyWeatherResponse(response, callback)
                    }
                    override fun onFailure(call: Call<WeatherForecast>, throwable: Throwable) {
                        callback.onFailure(throwable)
                    }
                })
    }

    /**
     * get48HourlyWeather
     * Get the hourly forecast from the 48-hour endpoint
     */
    fun get48HourlyWeather(lat: Double, lon: Double, callback: DSHourlyWeatherCallback) {
        // Same exclude as getHourlyWeather but with no time argument; both routes share
        // handleHourlyWeatherResponse.
        options[exclude] = daily + "," + currently + "," + minutely
        darkSkyService
                .get48HourWeather(lat, lon, options)
                .enqueue(object: Callback<WeatherForecast>{
                    override fun onResponse(call: Call<WeatherForecast>, response: Response<WeatherForecast>) {
                        handleHourlyWeatherResponse(response, callback)
                    }

                    override fun onFailure(call: Call<WeatherForecast>, throwable: Throwable) {
                        callback.onFailure(throwable)
                    }
                })
    }

    /**
     * get Daily Weather
     */
    fun getDailyWeather(lat: Double, lon: Double, callback: DSDailyWeatherCallback) {
        // Leaves only daily in the response for handleDailyWeatherResponse.
        options[exclude] = hourly + "," + currently + "," + minutely
        darkSkyService
                .getDailyWeather(lat, lon, options)
                .enqueue(object : Callback<WeatherForecast>{
                    override fun onResponse(call: Call<WeatherForecast>, response: Response<WeatherForecast>) {
                        handleDailyWeatherResponse(response, callback)
                    }
                    override fun onFailure(call: Call<WeatherForecast>, throwable: Throwable) {
                        callback.onFailure(throwable)
                    }
                })
    }

    // ------------------------------------- Handle Response --------------------------------------
    private fun handleAllWeatherResponse(response: Response<WeatherForecast>, callbackDS: DSAllWeatherCallback) {
        // Branches are tried in order: success with a body, then 401 or 403, then any other
        // status. The first true branch wins, and the same order repeats in every handler below.
        when {
            response.code() == 200 && response.body() != null -> {
                response.body()?.let {
                    callbackDS.onSuccess(it)
                }
            }

            response.code() == 403 || response.code() == 401 -> {  // Missing & Wrong api app ID
                callbackDS.onFailure(NoAppIdErrMessage())
            }

            else -> {
                try {
                    // Reading the error body can throw IOException; the catch hands that exception
                    // to the callback instead.
                    callbackDS.onFailure(NotFoundErrMsg(response.errorBody()!!.string()))

                } catch (e: IOException) {
                    e.printStackTrace()
                    callbackDS.onFailure(e)
                }
            }
        }
    }

    private fun handleCurrentWeatherResponse(response: Response<WeatherForecast>, callbackDS: DSCurrentWeatherCallback) {
        when {
            response.code() == 200 && response.body() != null -> {
                response.body()?.let {
                    // Only the currently section reaches the caller; the rest of the forecast is
                    // dropped.
                    callbackDS.onSuccess(it.currently)
                }
            }

            response.code() == 403 || response.code() == 401 -> {  // Missing & Wrong api app ID
                callbackDS.onFailure(NoAppIdErrMessage())
            }

            else -> {
                try {
                    callbackDS.onFailure(NotFoundErrMsg(response.errorBody()!!.string()))

                } catch (e: IOException) {
                    e.printStackTrace()
                    callbackDS.onFailure(e)
                }
            }
        }
    }

    private fun handleHourlyWeatherResponse(response: Response<WeatherForecast>, callback: DSHourlyWeatherCallback) {
        when {
            response.code() == 200 && response.body() != null -> {
                response.body()?.let {
                    // Passes the hourly section; both hourly fetch methods arrive here.
                    callback.onSuccess(it.hourly)
                }
            }

            response.code() == 403 || response.code() == 401 -> {  // Missing & Wrong api app ID
                callback.onFailure(NoAppIdErrMessage())
            }

            else -> {
                try {
                    callback.onFailure(NotFoundErrMsg(response.errorBody()!!.string()))

                } catch (e: IOException) {
                    e.printStackTrace()
                    callback.onFailure(e)
                }
            }
        }

    }

    private fun handleDailyWeatherResponse(response: Response<WeatherForecast>, callback: DSDailyWeatherCallback) {
        when {
            response.code() == 200 && response.body() != null -> {
                response.body()?.let {
                    // Passes only the daily section to the caller.
                    callback.onSuccess(it.daily)
                }
            }

            response.code() == 403 || response.code() == 401 -> {  // Missing & Wrong api app ID
                callback.onFailure(NoAppIdErrMessage())
            }

            else -> {
                try {
                    callback.onFailure(NotFoundErrMsg(response.errorBody()!!.string()))

                } catch (e: IOException) {
                    e.printStackTrace()
                    callback.onFailure(e)
                }
            }
        }
    }

}
