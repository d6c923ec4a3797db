// Stand-in for Google Fit's Field: a value a data point holds.
package com.google.android.gms.fitness.data

class Field private constructor(val name: String) {

    companion object {
        @JvmField
        val FIELD_STEPS = Field("steps")

        @JvmField
        val FIELD_CALORIES = Field("calories")

        @JvmField
        val FIELD_DISTANCE = Field("distance")
    }
}
