package com.melmenia.primarypremium.chronometer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.PaintUtil
import com.melmenia.primarypremium.utility.TimePainter
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.util.ArrayList

import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the chronometer's time text, its last three lap times and a ring of second ticks.
 */
class ChronometerPainter(private val context: Context) {
    private val paintUtil: PaintUtil

    private val robotoRegular: Typeface
    private val infinityRegular: Typeface

    private val timePainter: TimePainter

    private val timePaint: Paint
    private val listPaint: Paint
    private val mArcPaint: Paint

    init {

        val resources = context.resources

        paintUtil = PaintUtil(resources.displayMetrics.density)

        infinityRegular = Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
        robotoRegular = Typeface.createFromAsset(context.assets, "roboto_light.ttf")



        timePainter = TimePainter(context)

        timePaint = Paint()
        timePaint.color = context.getColor(R.color.text_color)
        timePaint.typeface = infinityRegular
        timePaint.isAntiAlias = true

        listPaint = Paint()
        listPaint.color = context.getColor(R.color.text_color)
        listPaint.typeface = robotoRegular
        listPaint.isAntiAlias = true

        mArcPaint = Paint()
        mArcPaint.color = context.getColor(R.color.chronometer_reveal_color)
        // SRC_ATOP draws the ticks only where the canvas already has opaque pixels, so they take
        // on the shape of the bitmaps drawn before them.
        mArcPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        mArcPaint.strokeWidth = 3f * mScaleFactor
        mArcPaint.style = Paint.Style.STROKE
        mArcPaint.isAntiAlias = true
    }

    fun drawTime(canvas: Canvas, time: String) {
        timePainter.drawTime(canvas, time)
    }

    fun drawChronoLapTimes(canvas: Canvas, lapTimes: ArrayList<String>) {
        // Define the rectangle's dimensions (left, top, right, bottom)
        val rectLeft = mCenterX - 80 * mScaleFactor
        val rectRight = mCenterX + 180 * mScaleFactor
        val rectHeight = 40 * mScaleFactor
        var rectTop = 65 * mScaleFactor

        // Only the last three laps are shown, and lapNum is the number of the first one shown.
        // Five laps give laps 3, 4 and 5; with three or fewer laps, numbering starts at 1.
        var lapNum = if(lapTimes.size - 2 >= 1) lapTimes.size - 2 else 1
        // Take the last 3 lap times from the array list, preserving their order
        val lastThreeLapTimes = lapTimes.takeLast(3)

        for (lapTime in lastThreeLapTimes) {
            // Create a rectangle
            val rect = RectF(rectLeft, rectTop, rectRight, rectTop + rectHeight)
            // Each row moves down by exactly its own height, so rows stack without gaps.
            rectTop += rectHeight  // Move the top position down for the next rectangle

            // Align text based on the number of digits in the lap number
            val alignText = when {
                // The padding shrinks as the lap number gains digits, so the times stay roughly
                // aligned. Lap numbers of 1000 or more give an empty row.
                lapNum < 10 -> {
                    "${lapNum}.     $lapTime"
                }
                lapNum < 100 -> {
                    "${lapNum}.   $lapTime"
                }
                lapNum < 1000 -> {
                    "${lapNum}. $lapTime"
                }
                else -> {
                    ""
                }
            }

            // Measure the bounds of the text
            val bounds = Rect()
            val density = context.resources.displayMetrics.density
            listPaint.textSize = 14 * density
            listPaint.getTextBounds(alignText, 0, alignText.length, bounds)
            // Replaces rectLeft so the text is centred on mCenterX. A width of 120px with a centre
            // of 227 gives a left edge of 167.
            val textWidth = bounds.width()

            // Calculate the new rectLeft position to center the text
            rect.left = mCenterX - textWidth / 2f

            // Draw the text within the rectangle
            paintUtil.drawTextLeftTopInsideRectf(
                alignText,
                canvas,
                rect,
                14f,
                listPaint
            )

            // Numbering follows list order because takeLast keeps the original order.
            lapNum++
        }
    }

    /**
     * Draws one tick per second for indices startChrono up to revealSecond, with revealSecond
     * excluded. When stopped or paused, tick 0 is skipped.
     */
    fun drawIndexWithColor(canvas: Canvas, revealSecond: Long, shouldRunChronometer: Boolean) {
        val startChrono = if (!shouldRunChronometer) 1 else 0

        // Both radii are measured in from mCenterX, so ticks span 11 to 23 scaled px inside a
        // circle of that radius.
        val outerRadius = mCenterX - 23 * mScaleFactor
        val innerRadius = mCenterX - 11 * mScaleFactor

        for (i in startChrono until revealSecond) {
            // Each index is 6 degrees, clockwise from 12 o'clock because y is negated on a y-down
            // canvas. Index 15 gives π/2, which is 3 o'clock.
            val angle = (2 * Math.PI * i / 60).toFloat() // Convert index to angle in radians
            val outerX = outerRadius * sin(angle)      // Calculate x position on the outer circle
            val outerY = -outerRadius * cos(angle)     // Calculate y position on the outer circle
            val innerX = innerRadius * sin(angle)      // Calculate x position on the inner circle
            val innerY = -innerRadius * cos(angle)     // Calculate y position on the inner circle

            // Draw the line from the outer circle to the inner circle
            canvas.drawLine(
                mCenterX + outerX,
                mCenterY + outerY,
                mCenterX + innerX,
                mCenterY + innerY,
                mArcPaint
            )
        }
    }

}
