package ch.soon.weather.openweather

import ch.soon.weather.openweather.callbacks.CurrentWeatherCallback
import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import ch.soon.weather.openweather.network.OpenWeatherMapClient
import ch.soon.weather.openweather.network.OpenWeatherMapService
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the OpenWeatherMap service. The units, once set, are sent with every later request.
 */
class OpenWeatherMapHelper(private val apiKey: String) {

    private val openWeatherMapService: OpenWeatherMapService
    private var currentUnits: String? = null

    init {
        openWeatherMapService = OpenWeatherMapClient.client.create(OpenWeatherMapService::class.java)
    }

    /**
     * Add query for units
     * @param units units value for the query
     */
    fun setUnits(units: String) {
        currentUnits = units
    }

    private fun NoAppIdErrMessage(): Throwable {
        return Throwable("UnAuthorized. Please set a valid OpenWeatherMap API KEY.")
    }

    /**
     * Takes the "message" field of a JSON error body, or the generic text when there is none.
     */
    private fun NotFoundErrMsg(errorBody: String): Throwable {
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
     * Get current weather matching the given lat long value
     */
    fun getCurrentWeatherByGeoCoordinates(lat: Double, lon: Double, callback: CurrentWeatherCallback) {
        openWeatherMapService
                .getCurrentWeatherByGeoCoordinates(lat, lon, currentUnits, apiKey)
                .enqueue(object : Callback<CurrentForecast> {
                    override fun onResponse(call: Call<CurrentForecast>, response: Response<CurrentForecast>) {
                        handleCurrentWeatherResponse(response, callback)
                    }
                    override fun onFailure(call: Call<CurrentForecast>, throwable: Throwable) {
                        callback.onFailure(throwable)
                    }
                })
    }

    // ------------------------------------- Handle Response --------------------------------------
    /**
     * A 200 with a body succeeds; 401 and 403 give the fixed API key message; every other status
     * goes through the error-body parser.
     */
    private fun handleCurrentWeatherResponse(response: Response<CurrentForecast>, callback: CurrentWeatherCallback) {
        when {
            response.code() == 200 && response.body() != null -> {
                response.body()?.let {
                    callback.onSuccess(it)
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
