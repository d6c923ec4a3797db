/*
 * Draws a simple watch face: a static line bitmap, then the time, date and battery level, with the
 * text drawing handed to BasicWatchPainter. drawScreen overwrites the passed calendar with the
 * system clock on every call. Zeros in the time and battery strings are swapped for the letter O
 * before drawing, and seconds are shown only outside ambient mode.
 */
package com.melmenia.primarypremium.watch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray

import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mScaleFactor
import com.melmenia.primarypremium.utility.mWearBatteryLevel

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BasicWatch(private val context: Context) : IScreen {

    private val basicWatchPainter = BasicWatchPainter(context)

    private val uiUtility = UiUtility(context.resources, mScaleFactor)

    private val watchLinesFreeBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.watch_lines)

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        isFilterBitmap = true
        color = Color.BLACK
    }

    override fun drawScreen(canvas: Canvas, calendar: Calendar, mAmbient: Boolean, drawableSparseArray: SparseArray<ComplicationDrawable>?) {
        canvas.drawBitmap(watchLinesFreeBitmap, 0f, 0f, backgroundPaint)

        val now = System.currentTimeMillis()
        // The same instant feeds the Date below, so time and date are drawn from one reading.
        calendar.timeInMillis = now


        val time = if (PreferencesManager.getTimeFormat(context) == 24) "HH:mm" else "hh:mm"
        // For example, interactive 24-hour mode formats 14:05:09, which is drawn as "14:O5:O9";
        // ambient mode gives "14:O5", and 12-hour mode keeps the leading zero as "O2:O5".
        val timeFormat = if (!mAmbient) "$time:ss" else time

        val text = SimpleDateFormat(timeFormat, Locale.ENGLISH)
                .format(calendar.time)
                .replace("0", "O")

        basicWatchPainter.drawTime(canvas,
                text
                , mAmbient)


        val date = Date(now)
        basicWatchPainter.drawDateInfo(canvas, date)

        // A level of 100 is drawn as "1OO".
        val batteryLevel = "$mWearBatteryLevel".replace("0", "O")

        basicWatchPainter.drawBattery(canvas, batteryLevel)

    }

    override fun onClick(x: Float, y: Float) {

    }


}
