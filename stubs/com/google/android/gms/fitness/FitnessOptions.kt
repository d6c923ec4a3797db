// Stand-in for Google Fit's FitnessOptions: the data types an app asks access to.
package com.google.android.gms.fitness

import com.google.android.gms.fitness.data.DataType

class FitnessOptions private constructor(internal val dataTypes: Set<DataType>) {

    /** Access is granted per data type here, so the access kind is not kept. */
    class Builder internal constructor() {
        private val dataTypes = linkedSetOf<DataType>()

        fun addDataType(dataType: DataType, access: Int): Builder = apply { dataTypes.add(dataType) }

        fun build(): FitnessOptions = FitnessOptions(dataTypes.toSet())
    }

    companion object {
        const val ACCESS_READ = 0

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
