/*
 * Runs DarkSkyHelper against a local HTTP server that returns one fixed status and body, to check
 * how error answers become failure messages. A 403 with a JSON body yields the helper's
 * unauthorized text instead of the body's message, and a 503 with an HTML body yields the generic
 * text. Each test builds its own server, and the After hook stops it.
 */
package ch.soon.weather

import ch.soon.weather.darksky.DarkSkyHelper
import ch.soon.weather.darksky.callbacks.DSDailyWeatherCallback
import ch.soon.weather.darksky.callbacks.DSHourlyWeatherCallback
import ch.soon.weather.darksky.models.DSDailyForecast
import ch.soon.weather.darksky.models.DSHourlyForecast
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Answers the stand-in server never gives: a 403 (key blocked) and an error page that is not JSON.
 */
@RunWith(RobolectricTestRunner::class)
class DarkSkyHelperErrorsTest {

    private lateinit var server: HttpServer

    @After
    fun stopServer() = server.stop(0)

    /** A helper whose server answers every request with this status and body. */
    private fun helperAnswered(status: Int, body: String): DarkSkyHelper {
        // Port 0 lets the system pick a free port on the loopback address; that port is read back
        // below to form the base URL.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val bytes = body.toByteArray()
            // The exact body length is sent as Content-Length, and use then closes the stream,
            // which ends the exchange.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Set before the helper is built, because clients read the base URL when they are created;
        // this replaces the URL left there by the shared test server.
        System.setProperty("darksky.base.url", "http://${server.address.hostString}:${server.address.port}/")
        return DarkSkyHelper("key")
    }

    @Test
    fun forbiddenGivesTheUnauthorizedMessage() {
        val result = awaitResult { done ->
            helperAnswered(403, """{"code":403,"message":"daily usage limit exceeded"}""")
                .getDailyWeather(46.2, 6.1, object : DSDailyWeatherCallback {
                    override fun onSuccess(dailyForecast: DSDailyForecast) = done(dailyForecast)
                    override fun onFailure(throwable: Throwable) = done(throwable)
                })
        }
        // The body's own message about the usage limit does not reach onFailure; a 403 maps to the
        // fixed unauthorized text.
        assertEquals("UnAuthorized. Please set a valid Dark Sky API KEY.", (result as? Throwable)?.message)
    }

    @Test
    fun errorPageThatIsNotJsonGivesTheGenericMessage() {
        val result = awaitResult { done ->
            helperAnswered(503, "<html><body>Service Unavailable</body></html>")
                .get48HourlyWeather(46.2, 6.1, object : DSHourlyWeatherCallback {
                    override fun onSuccess(hourlyForecast: DSHourlyForecast) = done(hourlyForecast)
                    override fun onFailure(throwable: Throwable) = done(throwable)
                })
        }
        assertEquals("An unexpected error occurred.", (result as? Throwable)?.message)
    }
}
