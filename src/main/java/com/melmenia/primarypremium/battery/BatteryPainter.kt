/*
 * Renders the parts of the battery screen onto a watch-face canvas, placing each by offsets from
 * the shared centre coordinates multiplied by the global scale factor. Bitmaps, typefaces and
 * paints are loaded once in the constructor from app resources and assets. Date, notification and
 * weather drawing is handed to a shared common painter, and the clock goes to TimePainter. The
 * graph area depends on the premium flag read on each call. Without it, a purchase bitmap is
 * drawn. With it, the stored battery samples are plotted and labelled with the number of hours
 * they cover.
 */
package com.melmenia.primarypremium.battery

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.BSSCommonPainter
import com.melmenia.primarypremium.utility.BatteryUtility
import com.melmenia.primarypremium.utility.PaintUtil
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.TimePainter
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor
import com.melmenia.primarypremium.utility.mWearBatteryLevel

import java.util.Calendar

class BatteryPainter(private val context: Application) {
    private val uiUtility: UiUtility
    private val paintUtil: PaintUtil

    private val batteryLineBitmap: Bitmap
    private val buyGraphBitmap: Bitmap

    private val infinityRegular: Typeface
    private val robotoRegular: Typeface

    private val backgroundPaint: Paint
    private val infinityPaint: Paint
    private val robotoPaint: Paint
    private var paint: Paint

    private val timePainter: TimePainter

    private val bssCommonPainter: BSSCommonPainter

    init {
        val resources = context.resources
        uiUtility = UiUtility(resources, mScaleFactor)
        paintUtil = PaintUtil(resources.displayMetrics.density)

        batteryLineBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.battery_lines)
        buyGraphBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.buy_graph)

        infinityRegular = Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
        robotoRegular = Typeface.createFromAsset(context.assets, "roboto_light.ttf")

        timePainter = TimePainter(context)

        bssCommonPainter = BSSCommonPainter(context)

        backgroundPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
            color = Color.BLACK
        }

        infinityPaint = Paint().apply {
            color = context.getColor(R.color.text_color)
            typeface = infinityRegular
            isAntiAlias = true
        }

        robotoPaint = Paint().apply {
            color = context.getColor(R.color.text_color)
            typeface = robotoRegular
            isAntiAlias = true
        }

        paint = Paint().apply {
            color = Color.RED
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 1F
        }
    }


    fun drawBackground(canvas: Canvas, calendar: Calendar) {
        // Drawn unshifted at the canvas origin, so the scaled bitmap's own layout decides where
        // its lines appear.
        canvas.drawBitmap(batteryLineBitmap, 0F, 0F, backgroundPaint)
    }

    fun drawTime(canvas: Canvas, time: String, mAmbient: Boolean) {
        timePainter.drawTime(canvas, time, mAmbient, true)
    }

    fun drawBatteryPercentage(canvas: Canvas) {
        // Vertical bounds are measured up from twice mCenterY, at 48 and 10 scaled units above it.
        // Horizontally the rect runs from 16 units left of centre to 102 units right of it.
        val rect = RectF(
                mCenterX - (16 * mScaleFactor),
                (mCenterY * 2) - (48 * mScaleFactor),
                mCenterX + (102 * mScaleFactor),
                (mCenterY * 2) - (10 * mScaleFactor)
        )

        val batPercentage = mWearBatteryLevel.toString() + "%"
        paintUtil.drawTextLeftTopInsideRectf(batPercentage, canvas, rect, 34F * mScaleFactor, robotoPaint, false, true)

    }

    fun drawBatteryGraph(canvas: Canvas) {

        // Premium status is read on every draw, so a change in it shows on the next frame without
        // recreating the painter.
        if (!PreferencesManager.getPremiumStatus(context)) {

            canvas.drawBitmap(buyGraphBitmap, 0F, 0F, backgroundPaint)

        } else {

            // A new BatteryUtility and BatteryGraph are built on each call, so the plot reflects
            // the stats returned at draw time.
            val batteryUtility = BatteryUtility(context)
            val graphBatteryStats = batteryUtility.getBatteryStats()

            val graphRect = RectF(
                    mCenterX - (122 * mScaleFactor),
                    mCenterY + (85 * mScaleFactor),
                    mCenterX + (125 * mScaleFactor),
                    mCenterY + (150 * mScaleFactor)
            )

            val textRect = RectF(
                    mCenterX + (152 * mScaleFactor),
                    mCenterY + (80 * mScaleFactor),
                    mCenterX + (192 * mScaleFactor),
                    mCenterY + (118 * mScaleFactor)
            )

            val batteryGraph = BatteryGraph(graphBatteryStats, graphRect)

            batteryGraph.drawGraph(canvas)

            val graphTextPaint = Paint().apply {
                color = context.getColor(R.color.text_color)
                typeface = robotoRegular
                isAntiAlias = true
            }

            // Same span formula as in BatteryGraph. With fewer than two samples it falls back to
            // 1, which yields a label of 0h.
            val totalTimeDiff = if (graphBatteryStats.size >= 2) {
                graphBatteryStats[graphBatteryStats.size - 1].time - graphBatteryStats[0].time + 1
            } else {
                1L
            }

            // Dividing by the milliseconds in an hour truncates: a span of 81,000,000 ms gives 22,
            // labelled 22h.
            val totalTimeDiffHours = (totalTimeDiff / 3600000)

            // Spans of 23 hours or more are shown as 24h. For example, 23.5 hours truncates to 23
            // and is displayed as 24h.
            val intTimeDiffHour = if (totalTimeDiffHours >= 23) {
                24L
            } else {
                totalTimeDiffHours
            }

            // Unlike the percentage text, this text size is not multiplied by mScaleFactor.
            paintUtil.drawTextInsideRectF(intTimeDiffHour.toString() + "h", canvas, textRect, 18F, graphTextPaint, true)

        }
    }

    fun drawDateDetails(canvas: Canvas, mCalendar: Calendar) {
        // Delegates to the shared painter; the calendar argument is not passed on.
        bssCommonPainter.drawDateDetails(canvas)
    }

    fun drawNotificationAndBattery(canvas: Canvas) {
        bssCommonPainter.drawNotificationAndBattery(canvas)
    }

    fun drawWeather(canvas: Canvas) {
        bssCommonPainter.drawWeather(canvas)
    }

}
