/*
 * Lays out date and battery text in fixed rectangles offset from the screen center and scaled by
 * mScaleFactor, and passes time drawing on to TimePainter. Fonts are loaded from assets and paints
 * built once at construction, all in the same text color. drawTime and drawBattery take ready-made
 * strings, while drawDateInfo formats the weekday, day, month and year itself from a Date. The
 * rectangles are rebuilt on every call, but the text sizes passed to PaintUtil are plain constants
 * that are not multiplied by mScaleFactor.
 */
package com.melmenia.primarypremium.watch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.utils.TextUtils

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.PaintUtil
import com.melmenia.primarypremium.utility.TimePainter
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BasicWatchPainter(private val context: Context) {

    private val paintUtil: PaintUtil

    init {
        // PaintUtil is given display density rather than mScaleFactor.
        paintUtil = PaintUtil(context.resources.displayMetrics.density)
    }

    private val infinityRegular = Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
    private val robotoRegular = Typeface.createFromAsset(context.assets, "roboto_light.ttf")
    private val robotoThin = Typeface.createFromAsset(context.assets, "roboto_thin.ttf")

    private val timePainter = TimePainter(context)

    private val datePaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = infinityRegular
        isAntiAlias = true
    }

    private val timePaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = infinityRegular
        isAntiAlias = true
    }

    private val yearPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = robotoRegular
        isAntiAlias = true
    }

    private val dayPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = robotoThin
        isAntiAlias = true
    }


    fun drawTime(canvas: Canvas, time: String, mAmbient: Boolean) {
        timePainter.drawTime(canvas, time, mAmbient, true)
    }


    private val batteryPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = infinityRegular
        isAntiAlias = true
    }

    fun drawBattery(canvas: Canvas, batteryPercentage: String) {

        // The box is 115 by 90 times mScaleFactor, just below center.
        val batteryRect = RectF(mCenterX - 55 * mScaleFactor
                , mCenterY + 80 * mScaleFactor
                , mCenterX + 60 * mScaleFactor
                , mCenterY + 170 * mScaleFactor)

        paintUtil.drawTextInsideRectF(batteryPercentage, canvas, batteryRect, 90f, batteryPaint, true)
    }


    fun drawDateInfo(canvas: Canvas, dateInstance: Date) {

        // Uses the default locale, so a weekday such as "Mon" becomes "mon"; periods are stripped
        // because some locales abbreviate with a trailing dot.
        val headDateWeekday = SimpleDateFormat("EEE", Locale.getDefault()).format(dateInstance).toLowerCase()
                .replace("0", "O")
                .replace(".", "")
        val headDateWeekdayRect = RectF(mCenterX - 140 * mScaleFactor
                , mCenterY - 145 * mScaleFactor
                , mCenterX - mScaleFactor * 60
                , mCenterY - 84 * mScaleFactor)

        paintUtil.drawTextRightBottomInsideRectf(headDateWeekday, canvas, headDateWeekdayRect, 25f, dayPaint, false)



        // "dd" already pads to two digits, so day 5 gives "05". String.format uses that as the
        // pattern, which has no specifiers, so it passes through unchanged and is drawn as "O5".
        val headDateDay = String.format(SimpleDateFormat("dd"
                , Locale.getDefault()).format(dateInstance), "%02d").replace("0", "O")
        val headDateDayRect = RectF(mCenterX - mScaleFactor * 50
                , mCenterY - mScaleFactor * 165
                , mCenterX + mScaleFactor * 50
                , mCenterY - mScaleFactor * 50)

        paintUtil.drawTextInsideRectF(headDateDay, canvas, headDateDayRect, 45f, datePaint)

        // The month is lowercased like the weekday, then trimmed to a width of 100 measured with
        // yearPaint before drawing.
        val headDateMonth = SimpleDateFormat("MMM"
                , Locale.getDefault()).format(dateInstance).toLowerCase().replace("0", "O")
        val headDateMonthRect = RectF(mCenterX + mScaleFactor * 60
                , mCenterY - 165 * mScaleFactor
                , mCenterX + mScaleFactor * 200
                , mCenterY - 115 * mScaleFactor)

        paintUtil.drawTextLeftBottomInsideRectf(TextUtils.shortenTextToFitWidth(headDateMonth, 100f,yearPaint), canvas, headDateMonthRect, 15f, yearPaint)

        // Unlike the other fields, the year keeps its zeros.
        val headDateYear = SimpleDateFormat("yyyy"
                , Locale.getDefault()).format(dateInstance)

        // The year box starts 5 units below the month box, and the month is bottom-aligned while
        // the year is top-aligned, so the two lines sit close together.
        val headDateYearRect = RectF(mCenterX + 60 * mScaleFactor
                , mCenterY - 110 * mScaleFactor
                , mCenterX + 200 * mScaleFactor
                , mCenterY - 50 * mScaleFactor)

        paintUtil.drawTextLeftTopInsideRectf(headDateYear, canvas, headDateYearRect, 15f, yearPaint)

    }
}
