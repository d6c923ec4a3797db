// Stand-in for Google Fit's Value: one field's value in a data point.
package com.google.android.gms.fitness.data

class Value internal constructor() {

    internal var number = 0.0

    fun asInt(): Int = number.toInt()

    fun asFloat(): Float = number.toFloat()

    fun setInt(value: Int) {
        number = value.toDouble()
    }

    fun setFloat(value: Float) {
        number = value.toDouble()
    }
}
