// Stand-in for Google Fit's DataPoint: values of a data type at a time (by default, when it was made).
package com.google.android.gms.fitness.data

import java.util.concurrent.TimeUnit

class DataPoint internal constructor(val dataType: DataType) {

    private var timestampMillis = System.currentTimeMillis()
    private val values = HashMap<Field, Value>()

    fun setTimestamp(timestamp: Long, timeUnit: TimeUnit): DataPoint = apply {
        timestampMillis = timeUnit.toMillis(timestamp)
    }

    fun getTimestamp(timeUnit: TimeUnit): Long = timeUnit.convert(timestampMillis, TimeUnit.MILLISECONDS)

    fun getValue(field: Field): Value = values.getOrPut(field) { Value() }
}
