package ch.soon.weather.darksky.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DarkSkyClient {

    /**
     * The service root comes from the "darksky.base.url" system property, so runs and tests can
     * point it at another host; the API key is a path segment, as the service expects.
     */
    private val BASE_URL: String
        get() = System.getProperty("darksky.base.url", "https://api.darksky.net/")

    private val clients = HashMap<String, Retrofit>()

    /**
     * One Retrofit per base URL (root plus key), built on first use and then reused.
     */
    @Synchronized
    fun getClient(apiKey: String): Retrofit {
        val baseUrl = BASE_URL.removeSuffix("/") + "/forecast/$apiKey/"
        return clients.getOrPut(baseUrl) {
            Retrofit.Builder().baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
    }
}
