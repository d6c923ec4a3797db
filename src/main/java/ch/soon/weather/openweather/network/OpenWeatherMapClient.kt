/*
 * Lazily builds and caches a Retrofit instance with a Gson converter; the first read of client
 * creates it and later reads return the same one.
 */
package ch.soon.weather.openweather.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object OpenWeatherMapClient {

    /**
     * A system property of that name overrides the default base URL, read once when the object
     * initializes.
     */
    private val BASE_URL = System.getProperty("openweathermap.base.url", "https://pro.openweathermap.org")

    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            if (retrofit == null) {
                val logging = HttpLoggingInterceptor()
                logging.level = HttpLoggingInterceptor.Level.BODY
                OkHttpClient.Builder()
                    .addInterceptor(logging)

                retrofit = Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit as Retrofit
        }
}
