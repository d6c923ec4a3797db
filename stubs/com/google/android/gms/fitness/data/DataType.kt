// Stand-in for Google Fit's DataType: the kinds of data the app reads, with their fields.
package com.google.android.gms.fitness.data

class DataType private constructor(val name: String, vararg fields: Field) {

    val fields: List<Field> = fields.toList()

    companion object {
        // Google Fit's own type names carry a com.google. prefix, as in
        // com.google.step_count.delta; the names here do not.
        @JvmField
        val TYPE_STEP_COUNT_DELTA = DataType("step_count.delta", Field.FIELD_STEPS)

        @JvmField
        val AGGREGATE_STEP_COUNT_DELTA = DataType("aggregate.step_count.delta", Field.FIELD_STEPS)

        @JvmField
        val TYPE_CALORIES_EXPENDED = DataType("calories.expended", Field.FIELD_CALORIES)

        @JvmField
        val AGGREGATE_CALORIES_EXPENDED = DataType("aggregate.calories.expended", Field.FIELD_CALORIES)

        @JvmField
        val TYPE_DISTANCE_DELTA = DataType("distance.delta", Field.FIELD_DISTANCE)

        @JvmField
        val AGGREGATE_DISTANCE_DELTA = DataType("aggregate.distance.delta", Field.FIELD_DISTANCE)
    }
}
