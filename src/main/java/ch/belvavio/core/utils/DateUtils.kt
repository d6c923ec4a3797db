/*
 * Truncates a Date to the start of its day, using the device's default time zone and calendar.
 */
package ch.belvavio.core.utils

import java.util.Calendar
import java.util.Date

object DateUtils {
    /**
     * The same day at 00:00:00.000 in the default time zone.
     */
    fun clearTime(date: Date): Date {
        // A new Calendar per call, so concurrent callers share no state; the default zone decides
        // which day the instant falls on.
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.time
    }
}
