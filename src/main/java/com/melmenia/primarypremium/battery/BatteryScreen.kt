/*
 * Composes the battery watch-face screen and handles taps on it. drawScreen stores the calendar,
 * formats the time, and then calls the painter in a fixed order in which later layers cover
 * earlier ones, starting with the background. onClick opens the configuration activity with an
 * auto-buy request when a non-premium user taps the graph area.
 */
package com.melmenia.primarypremium.battery

import android.app.Application
import android.content.Intent
import android.graphics.Canvas
import android.graphics.RectF
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray

import com.melmenia.primarypremium.config.activitiy.ActivityConfig
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BatteryScreen(private val context: Application) : IScreen {

    private val batteryPainter: BatteryPainter = BatteryPainter(context)

    private lateinit var mCalendar: Calendar

    private val buyRect: RectF

    init {
        // Computed once from the centre and scale values present at construction, and not updated
        // if those values change later.
        buyRect = RectF(
                mCenterX - (120 * mScaleFactor),
                mCenterY + (80 * mScaleFactor),
                mCenterX + (120 * mScaleFactor),
                mCenterY + (150 * mScaleFactor)
        )
    }

    override fun drawScreen(canvas: Canvas, calendar: Calendar, mAmbient: Boolean, drawableSparseArray: SparseArray<ComplicationDrawable>?) {
        // Assigned before any use, which satisfies the lateinit requirement for this draw.
        mCalendar = calendar

        batteryPainter.drawBackground(canvas, mCalendar)

        // A stored format of 24 selects hours 00-23, and any other value selects 01-12. Seconds
        // are added only outside ambient mode, e.g. 09:05:07 when interactive versus 09:05 in
        // ambient.
        val dateFormatHour = if (PreferencesManager.getTimeFormat(context) == 24) "HH:mm" else "hh:mm"

        val dateFormat = if (!mAmbient) "$dateFormatHour:ss" else dateFormatHour

        val sdf = SimpleDateFormat(dateFormat, Locale.ENGLISH)
        val timeText = sdf.format(mCalendar.time)
        // Every digit zero is replaced by the letter O before drawing, so 10:05 is passed as
        // 1O:O5.
        batteryPainter.drawTime(canvas, timeText.replace("0", "O"), mAmbient)

        batteryPainter.drawBatteryPercentage(canvas)

        batteryPainter.drawDateDetails(canvas, mCalendar)

        batteryPainter.drawBatteryGraph(canvas)

        batteryPainter.drawNotificationAndBattery(canvas)

        batteryPainter.drawWeather(canvas)
    }

    override fun onClick(x: Float, y: Float) {
        if (!PreferencesManager.getPremiumStatus(context) && buyRect.contains(x, y)) {
            val billingIntent = Intent(context, ActivityConfig::class.java)
            billingIntent.putExtra("auto_buy", true)
            // NEW_TASK is required to start an activity from an Application context. CLEAR_TASK
            // clears any existing task before the activity starts.
            billingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(billingIntent)
        }
    }
}
