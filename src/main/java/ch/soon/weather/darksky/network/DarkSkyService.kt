package ch.soon.weather.darksky.network

import ch.soon.weather.darksky.models.WeatherForecast
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Paths are relative to DarkSkyClient's base URL, which already ends with the API key.
 */
interface DarkSkyService {

    @GET("{lat},{lon}")
    fun getCurrentWeather(
            @Path("lat") lat: Double,
            @Path("lon") lon: Double,
            @QueryMap options: Map<String, String>
    ): Call<WeatherForecast>

    /**
     * Time machine request: the forecast around time, in Unix seconds.
     */
    @GET("{lat},{lon},{time}")
    fun getHourlyWeather(
            @Path("lat") lat: Double,
            @Path("lon") lon: Double,
            @Path("time") time: Long,
            @QueryMap options: Map<String, String>
    ): Call<WeatherForecast>

    /**
     * The forecast request, whose hourly block covers the next 48 hours.
     */
    @GET("{lat},{lon}")
    fun get48HourWeather(
            @Path("lat") lat: Double,
            @Path("lon") lon: Double,
            @QueryMap options: Map<String, String>
    ): Call<WeatherForecast>

    @GET("{lat},{lon}")
    fun getDailyWeather(
            @Path("lat") lat: Double,
            @Path("lon") lon: Double,
            @QueryMap options: Map<String, String>
    ): Call<WeatherForecast>
}
