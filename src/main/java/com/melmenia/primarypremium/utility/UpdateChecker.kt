/*
 * Throttles work by wall-clock time: canUpdate is true once more than the interval has passed
 * since the last hasUpdated call. It is also true at first, because lastUpdate starts at zero.
 */
package com.melmenia.primarypremium.utility

class UpdateChecker(intervalInSeconds: Int) {

    private val intervalInMillis = intervalInSeconds * 1000

    // since epoch
    private var lastUpdate: Long = 0

    fun canUpdate(): Boolean {
        val now = now()

        return now - lastUpdate > intervalInMillis
    }

    fun hasUpdated() {
        lastUpdate = now()
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }
}
