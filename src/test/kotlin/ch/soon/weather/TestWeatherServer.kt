package ch.soon.weather

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import weatherserver.WeatherServer

/**
 * One stand-in weather server for the test run: the clients read their base URLs from these
 * properties when they are first built.
 */
object TestWeatherServer {
    val server = WeatherServer()

    fun start() {
        if (System.getProperty("openweathermap.base.url") == null) {
            val url = server.start()
            System.setProperty("openweathermap.base.url", url)
            System.setProperty("darksky.base.url", url)
        }
    }
}

/**
 * Waits for a callback that counts the latch down, idling the main looper meanwhile in case the
 * callback is posted there.
 */
fun CountDownLatch.awaitIdling() {
    val deadline = System.currentTimeMillis() + 10_000
    while (!await(20, TimeUnit.MILLISECONDS)) {
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("no callback within 10 s", System.currentTimeMillis() < deadline)
    }
}

/**
 * Starts a request whose callback hands its result (a success value or a Throwable) to `done`,
 * and waits for that result.
 */
fun awaitResult(request: (done: (Any) -> Unit) -> Unit): Any {
    val latch = CountDownLatch(1)
    var result: Any? = null
    request {
        result = it
        latch.countDown()
    }
    latch.awaitIdling()
    return result!!
}
