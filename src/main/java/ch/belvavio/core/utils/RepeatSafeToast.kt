/*
 * Shows long toasts but drops a repeat of the same message or resource ID within DURATION ms of
 * its last showing, tracking the time per key in a map.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.widget.Toast

object RepeatSafeToast {
    private const val DURATION = 3500
    private val lastShown = HashMap<Any, Long>()

    private fun isRecent(obj: Any): Boolean {
        val lastShown = lastShown[obj]
        // Example: shown at t=1000, a repeat at t=4500 is recent (1000 + 3500 ≥ 4500) and skipped,
        // while one at t=4501 shows.
        return lastShown != null && lastShown + DURATION >= System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, resId: Int) {
        if (isRecent(resId)) {
            return
        }

        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
        lastShown[resId] = System.currentTimeMillis()
    }

    @Synchronized
    fun show(context: Context, msg: String) {
        if (isRecent(msg)) {
            return
        }

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        lastShown[msg] = System.currentTimeMillis()
    }
}
