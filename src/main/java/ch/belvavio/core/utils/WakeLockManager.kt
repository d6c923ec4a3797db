/*
 * Keeps one screen-dim wake lock behind a lazily created shared instance; setWatch holds it for a
 * timeout, keepScreenOn holds it indefinitely, and both release any current hold first.
 */
package ch.belvavio.core.utils

import android.os.PowerManager
import android.util.Log

class WakeLockManager private constructor(private val powerManager: PowerManager) {
    private val TAG = javaClass.simpleName

    private val wakeLock: PowerManager.WakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Primary:WatchFaceWakelockTag")

    companion object {
        private var wakeLockManager: WakeLockManager? = null

        fun getInstance(powerManager: PowerManager) : WakeLockManager {
            if (wakeLockManager == null ) {
                wakeLockManager = WakeLockManager(powerManager)
            }

            return wakeLockManager!!
        }
    }

    /**
     * Example: sec 5 holds the lock for 5000 ms, while -1 holds it for only 10 ms.
     */
    fun setWatch(sec: Int) {
        // Releasing first leaves one hold at a time, so the new timeout replaces the old one.
        releaseWakeLock()
        if (sec == -1) {
            wakeLock.acquire(10)
        } else {
            wakeLock.acquire((sec * 1000).toLong())
        }
    }

    fun keepScreenOn() {
        releaseWakeLock()
        wakeLock.acquire()
    }

    fun releaseWakeLock() {
        if (wakeLock.isHeld) {
            wakeLock.release()
            Log.i(TAG, "Wake lock releasing")
        }
    }
}
