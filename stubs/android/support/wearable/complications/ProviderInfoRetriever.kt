// Stand-in for the Wear OS support library's ProviderInfoRetriever: answers, per complication id, the
// provider last chosen through the host's chooser (ComplicationHelperActivity), or null.
package android.support.wearable.complications

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

class ProviderInfoRetriever(private val context: Context, private val executor: Executor) {

    @Volatile
    private var mainHandler: Handler? = null

    abstract class OnProviderInfoReceivedCallback {
        abstract fun onProviderInfoReceived(
            watchFaceComplicationId: Int,
            complicationProviderInfo: ComplicationProviderInfo?
        )
    }

    fun init() {
        mainHandler = Handler(Looper.getMainLooper())
    }

    /** Answers no more: callbacks not yet delivered are dropped. */
    fun release() {
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
    }

    /** Looks the ids up on the executor and answers each on the main thread. */
    fun retrieveProviderInfo(
        callback: OnProviderInfoReceivedCallback,
        watchFace: ComponentName,
        vararg watchFaceComplicationIds: Int
    ) {
        checkNotNull(mainHandler) { "init() not called" }
        executor.execute {
            watchFaceComplicationIds.forEach { id ->
                val info = chosenProviders[key(watchFace, id)]
                mainHandler?.post { callback.onProviderInfoReceived(id, info) }
            }
        }
    }

    internal companion object {
        /** The host's record of chosen providers, keyed by watch face and complication id. */
        val chosenProviders = ConcurrentHashMap<String, ComplicationProviderInfo>()

        fun key(watchFace: ComponentName, id: Int) = "${watchFace.flattenToString()}#$id"
    }
}
