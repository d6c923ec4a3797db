package ch.soon.weather.openweather.network

import ch.soon.weather.openweather.models.currentweather.CurrentForecast
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface OpenWeatherMapService {

    /**
     * Current weather at the coordinates. A null units leaves the parameter out, and the service
     * then answers in its standard units (Kelvin).
     */
    @GET("data/2.5/weather")
    fun getCurrentWeatherByGeoCoordinates(
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("units") units: String?,
            @Query("appid") appId: String
    ): Call<CurrentForecast>
}
