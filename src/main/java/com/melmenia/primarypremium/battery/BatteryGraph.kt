/*
 * Plots battery samples as a smoothed curve inside a given rectangle. The constructor derives
 * pixels-per-percent and pixels-per-time-unit scales from the bounds and from the span between the
 * first and last sample's time. drawGraph then walks the samples, summing each item's
 * timeDiffrance into an x offset from the bottom-left origin. It joins the points with quadratic
 * curves and marks the last sample with a filled dot.
 */
package com.melmenia.primarypremium.battery

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.melmenia.primarypremium.model.BatteryStat

import java.util.ArrayList

class BatteryGraph(private val batteryStats: ArrayList<BatteryStat>, private val graphBounds: RectF) {

    private val origin: Point = Point(graphBounds.left, graphBounds.bottom)

    private val scaleX: Float
    private val scaleY: Float

    private val totalTimeDifferance: Long

    private var xPoint: Long

    private var paint: Paint
    private var pointPaint: Paint

    init {
        // Percent 0..100 spans the full height: a 65 px tall rect gives 0.65 px per percent, so
        // 50% sits 32.5 px above the bottom.
        scaleY = graphBounds.height() / 100
        // With fewer than two samples the span is 0 and scaleX is set to 0 without dividing. The
        // +1 keeps the span positive when the first and last times are equal.
        totalTimeDifferance = if (batteryStats.size >= 2) {
            batteryStats[batteryStats.size - 1].time - batteryStats[0].time + 1
        } else {
            0
        }
        scaleX = if (batteryStats.size >= 2) graphBounds.width() / totalTimeDifferance else 0F

        xPoint = 0L

        paint = Paint().apply {
            color = Color.WHITE
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 1F
        }

        pointPaint =  Paint().apply {
            color = Color.parseColor("#5869fa")
            isAntiAlias = true
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 2F
        }
    }


    fun drawGraph(canvas: Canvas) {
        // Reset so that each call, including repeated draws on the same instance, starts again
        // from the left edge.
        xPoint = 0

        val path = Path()

        batteryStats.forEachIndexed { i, item ->
            xPoint += item.timeDiffrance

            val point = Point(origin.x + (xPoint * scaleX), origin.y - (item.batteryPercentage * scaleY))

            if (i == 0) {
                val startPoint = Point(origin.x, origin.y - (item.batteryPercentage * scaleY))
                // The first sample's own gap is discarded: the curve starts at the left edge, and
                // only later gaps move x to the right.
                xPoint = 0
                path.moveTo(startPoint.x, startPoint.y)
            } else if (i < batteryStats.size - 1) {
                // The current sample becomes the quadTo control point. The following sample, one
                // gap further right, becomes the end point.
                val nextPoint = Point(origin.x + ((xPoint + batteryStats[i + 1].timeDiffrance) * scaleX), origin.y - (batteryStats[i + 1].batteryPercentage * scaleY))

                path.quadTo(point.x, point.y, nextPoint.x, nextPoint.y)
            } else if (i == batteryStats.size - 1) {
                path.lineTo(point.x, point.y)
            }

            canvas.drawPath(path, paint)

            if (i == batteryStats.size - 1) {
                canvas.drawCircle(point.x, point.y, 5F, pointPaint)
            }

        }
    }


}
