// Stand-in for Google Fit's DataSet: data points of one data type.
package com.google.android.gms.fitness.data

class DataSet private constructor(val dataType: DataType) {

    private val points = mutableListOf<DataPoint>()

    val dataPoints: List<DataPoint>
        get() = points.toList()

    fun createDataPoint(): DataPoint = DataPoint(dataType)

    fun add(dataPoint: DataPoint) {
        points.add(dataPoint)
    }

    companion object {
        @JvmStatic
        fun create(dataType: DataType): DataSet = DataSet(dataType)
    }
}
