/*
 * Draws the sports screen of a watch face onto a caller's Canvas. Time, date, notification,
 * battery and weather drawing is handed to TimePainter and BSSCommonPainter. Steps, distance and
 * calories each draw a pre-tinted icon bitmap at the canvas origin, then their text in a fixed
 * rectangle measured from the shared mCenterX and mCenterY and scaled by mScaleFactor. All
 * bitmaps, typefaces and paints are built once at construction, so each frame only issues draw
 * calls.
 */
package com.melmenia.primarypremium.sports

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.BSSCommonPainter
import com.melmenia.primarypremium.utility.PaintUtil
import com.melmenia.primarypremium.utility.TimePainter
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.util.Calendar

class SportScreenPainter(private val context: Application) {

    /**
     * UiUtility receives the value of mScaleFactor at construction, so the icon bitmaps are scaled
     * by whatever factor is set at that moment.
     */
    private val uiUtility = UiUtility(context.resources, mScaleFactor)
    private val paintUtil = PaintUtil(context.resources.displayMetrics.density)
    private val timePainter = TimePainter(context)
    private val bssCommonPainter = BSSCommonPainter(context)
    private val sportsLineBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.sports_line)
    /**
     * Each icon is loaded scaled and then recoloured once by getColoredBitmap, so no tint work
     * happens per frame.
     */
    private val distanceBitmap = getColoredBitmap(uiUtility.getScaledBitmapFromRes(R.drawable.distance),
        R.color.distance_color
    )
    private val stepsBitmap = getColoredBitmap(uiUtility.getScaledBitmapFromRes(R.drawable.steps),
        R.color.step_color
    )
    private val calorieBitmap = getColoredBitmap(uiUtility.getScaledBitmapFromRes(R.drawable.calorie),
        R.color.calorie_color
    )

    private val infinityRegular: Typeface = Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
    private val robotoRegular: Typeface = Typeface.createFromAsset(context.assets, "roboto_light.ttf")



    /**
     * All bitmaps in this class are drawn with this paint. Its opaque colour leaves their alpha
     * unchanged, and filtering smooths them if they are scaled.
     */
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        isFilterBitmap = true
        color = Color.BLACK
    }
    private val infinityPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = infinityRegular
        isAntiAlias = true

    }
    /**
     * Used for the steps, distance and calorie values. Its size is set at each draw call from 28
     * times mScaleFactor.
     */
    private val robotoPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = robotoRegular
        isAntiAlias = true
    }

    private var gridPaint = Paint().apply {
        color = Color.RED
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 1f
    }

    fun drawBackground(canvas: Canvas, calendar: Calendar) {
        canvas.drawBitmap(sportsLineBitmap, 0f, 0f, backgroundPaint)
    }

    fun drawTime(canvas: Canvas, time: String, mAmbient: Boolean) {
        timePainter.drawTime(canvas, time, mAmbient, true)
    }

    fun drawDateDetails(canvas: Canvas, mCalendar: Calendar) {
        bssCommonPainter.drawDateDetails(canvas)
    }

    fun drawNotificationAndBattery(canvas: Canvas){
        bssCommonPainter.drawNotificationAndBattery(canvas)
    }

    fun drawWeather(canvas: Canvas){
        bssCommonPainter.drawWeather(canvas)
    }

    fun drawSteps(canvas: Canvas, steps: String){
        // Worked example: with mCenterX = mCenterY = 200 and mScaleFactor = 1, the rect is (60,
        // 279, 158, 305). Its right edge at mCenterX - 42 is also the edge shared by the distance
        // and calorie rects.
        val rect = RectF(mCenterX- 140*mScaleFactor,mCenterY+ 79*mScaleFactor,mCenterX -42*mScaleFactor,mCenterY+105*mScaleFactor)
        // The icon is drawn at (0, 0) and not inside the rect, so its placement comes from the
        // content of the scaled drawable.
        canvas.drawBitmap(stepsBitmap, 0f, 0f, backgroundPaint)
        paintUtil.drawTextRightTopInsideRectf(steps,canvas,rect,28f*mScaleFactor,robotoPaint,false,true)
    }

    fun drawDistance(canvas: Canvas, distance: String){
        // This row spans mCenterY + 113 to + 143. At a scale of 1 it is 30 px tall, while the
        // steps and calorie rows are 26 px tall.
        val rect = RectF(mCenterX- 140*mScaleFactor,mCenterY+113 *mScaleFactor,mCenterX -42*mScaleFactor,mCenterY+143*mScaleFactor)
        canvas.drawBitmap(distanceBitmap, 0f, 0f, backgroundPaint)
        paintUtil.drawTextRightTopInsideRectf(distance,canvas,rect,28f*mScaleFactor,robotoPaint,false,true)
    }

    fun drawCalories(canvas: Canvas,calories:String){
        // This row spans mCenterY + 154 to + 180 and sits below the distance row.
        val rect = RectF(mCenterX- 140*mScaleFactor,mCenterY+154 *mScaleFactor,mCenterX -42*mScaleFactor,mCenterY+180*mScaleFactor)
        canvas.drawBitmap(calorieBitmap, 0f, 0f, backgroundPaint)
        paintUtil.drawTextRightTopInsideRectf(calories,canvas,rect,28f*mScaleFactor,robotoPaint,false,true)
    }

    /**
     * Draws horizontal and vertical grid lines.
     */
    private fun drawGridLines(canvas: Canvas) {
        // Horizontal lines
        canvas.drawLine(0f, mCenterY + 77* mScaleFactor, mCenterX * 2f, mCenterY + 77* mScaleFactor, gridPaint)
        canvas.drawLine(0f, mCenterY + 105* mScaleFactor, mCenterX * 2f, mCenterY + 105* mScaleFactor, gridPaint)
        canvas.drawLine(0f, mCenterY + 115* mScaleFactor, mCenterX * 2f, mCenterY + 115* mScaleFactor, gridPaint)
        canvas.drawLine(0f, mCenterY + 143* mScaleFactor, mCenterX * 2f, mCenterY + 143* mScaleFactor, gridPaint)
        canvas.drawLine(0f, mCenterY + 152* mScaleFactor, mCenterX * 2f, mCenterY + 152* mScaleFactor, gridPaint)
        canvas.drawLine(0f, mCenterY + 180* mScaleFactor, mCenterX * 2f, mCenterY + 180* mScaleFactor, gridPaint)

        //vertical lines
        canvas.drawLine(mCenterX + 48* mScaleFactor, 0f, mCenterX + 48* mScaleFactor, mCenterY * 2f, gridPaint)
        canvas.drawLine(mCenterX - 42* mScaleFactor, 0f, mCenterX - 42* mScaleFactor, mCenterY * 2f, gridPaint)

    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size as srcBitmap. Every pixel takes the tint
     * colour and keeps its own alpha. For example, an opaque tint over a pixel with alpha 128
     * gives the tint at alpha 128. The source bitmap is left unchanged.
     */
    private fun getColoredBitmap(srcBitmap: Bitmap, colorId: Int): Bitmap {
        val resultBitmap =
            Bitmap.createBitmap(srcBitmap.width, srcBitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            // SRC_IN keeps the filter colour only where the drawn bitmap has coverage, so
            // transparent areas stay transparent.
            colorFilter = PorterDuffColorFilter(
                context.getColor(colorId),
                PorterDuff.Mode.SRC_IN
            )
        }
        // The Canvas wraps resultBitmap, so drawing at (0, 0) copies the whole source into it,
        // since the sizes match.
        val canvas = Canvas(resultBitmap)
        canvas.drawBitmap(srcBitmap, 0f, 0f, paint)
        return resultBitmap
    }
}
