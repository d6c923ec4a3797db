// Part of the Google Fit stand-in: the one in-process history that both the client API and the old
// GoogleApiClient API read.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import java.util.Calendar
import java.util.concurrent.TimeUnit

internal object FitnessHistory {

    private val points = mutableListOf<DataPoint>()

    @Synchronized
    fun insert(dataSet: DataSet) {
        points.addAll(dataSet.dataPoints)
    }

    /** One point summing each field over today's stored points of the type; empty when there are none. */
    @Synchronized
    fun dailyTotal(dataType: DataType): DataSet {
        val now = System.currentTimeMillis()
        val dayStart = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val start = dayStart.timeInMillis
        val end = dayStart.apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
        val today = points.filter {
            it.dataType.name == dataType.name && it.getTimestamp(TimeUnit.MILLISECONDS) in start until end
        }
        val total = DataSet.create(dataType)
        if (today.isNotEmpty()) {
            val point = total.createDataPoint().setTimestamp(now, TimeUnit.MILLISECONDS)
            dataType.fields.forEach { field ->
                point.getValue(field).number = today.sumOf { it.getValue(field).number }
            }
            total.add(point)
        }
        return total
    }
}
