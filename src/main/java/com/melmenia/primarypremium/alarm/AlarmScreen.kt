/*
 * Lets the wearer pick an alarm time by tapping on the watch face and then hands it to the system
 * clock app. onClick changes hour, minute and amPmText according to which fixed tap zone was hit,
 * then rebuilds the time string that drawScreen passes to AlarmPainter. The tap zones are computed
 * once from the shared center and scale values, and the 12- or 24-hour format is read from
 * PreferencesManager on every draw and every change, so the same stored hour is clamped or
 * converted by whichever format is current.
 */
package com.melmenia.primarypremium.alarm

import android.app.Application
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.provider.AlarmClock
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.Log
import android.util.SparseArray
import android.widget.Toast
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor
import java.util.Calendar

class AlarmScreen(private val context: Application) : IScreen {
    private val alarmPainter: AlarmPainter

    /**
     * Starts as "00:00" to match hour and minute starting at 0; after that only setTime rewrites
     * it.
     */
    private var time: String
    private var amPmText: String
    private var hour = 0
    private var minute = 0

    private var paint: Paint

    /**
     * Taps above the time increase a value and taps below decrease it; the hour zones lie left of
     * center and the minute zones right of it.
     */
    private var hourTopRect: RectF
    private var hourBottomRect: RectF
    private var minuteTopRect: RectF
    private var minuteBottomRect: RectF
    private var amPmButtonRect: RectF
    private var setButtonRect: RectF

    init {
        alarmPainter = AlarmPainter(context)

        time = "00:00"
        amPmText = "am"

        paint = Paint().apply {
            color = Color.RED
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 1f
        }

        hourTopRect = RectF(
            mCenterX - 80* mScaleFactor,
            mCenterY - 105* mScaleFactor,
            mCenterX - 20* mScaleFactor,
            mCenterY - 50* mScaleFactor
        )
        hourBottomRect = RectF(
            mCenterX - 80* mScaleFactor,
            mCenterY + 50* mScaleFactor,
            mCenterX - 20* mScaleFactor,
            mCenterY + 105* mScaleFactor
        )
        minuteTopRect = RectF(
            mCenterX + 20* mScaleFactor,
            mCenterY - 105* mScaleFactor,
            mCenterX + 80* mScaleFactor,
            mCenterY - 50* mScaleFactor
        )
        minuteBottomRect = RectF(
            mCenterX + 20* mScaleFactor,
            mCenterY + 50* mScaleFactor,
            mCenterX + 80* mScaleFactor,
            mCenterY + 105* mScaleFactor
        )
        setButtonRect = RectF(
            mCenterX - 50* mScaleFactor,
            mCenterY + 120* mScaleFactor,
            mCenterX + 50* mScaleFactor,
            mCenterY + 170* mScaleFactor
        )
        amPmButtonRect = RectF(
            mCenterX + 110* mScaleFactor,
            mCenterY - 20* mScaleFactor,
            mCenterX + 160* mScaleFactor,
            mCenterY + 20* mScaleFactor
        )
    }

    override fun drawScreen(
        canvas: Canvas,
        calendar: Calendar,
        mAmbient: Boolean,
        drawableSparseArray: SparseArray<ComplicationDrawable>?
    ) {

        // Any stored format other than 12 counts as 24-hour.
        val is24Hour = PreferencesManager.getTimeFormat(context) != 12

        alarmPainter.drawBackGrounds(canvas)
        alarmPainter.drawTime(canvas, time, false)
        // In 24-hour mode the am/pm label is hidden, but amPmText keeps its value.
        if (!is24Hour)
            alarmPainter.drawAmPm(canvas, amPmText)
    }


    override fun onClick(x: Float, y: Float) {
        // Without premium every tap only shows the toast and returns, so no value changes and no
        // alarm is set.
        if (!PreferencesManager.getPremiumStatus(context)) {
            // buy premium text
            Toast.makeText(context, "Buy premium to use ", Toast.LENGTH_LONG).show()
            return
        }
        when {
            amPmButtonRect.contains(x, y) -> updateAmPm()

            hourTopRect.contains(x, y) -> hour = increaseTime(hour)
            hourBottomRect.contains(x, y) -> hour = decreaseTime(hour)
            minuteTopRect.contains(x, y) -> minute = increaseTime(minute, true)
            minuteBottomRect.contains(x, y) -> minute = decreaseTime(minute, true)

            setButtonRect.contains(x, y) -> setAlarm()
        }
        // Runs after every premium tap, even one that hit no zone, which only reformats the
        // unchanged values.
        setTime()
    }

    private fun setTime() {
        // Zero padding makes every group two characters wide ("7" becomes "07"), which drawTime
        // requires.
        val formatHour = String.format("%02d", hour)
        val formatMinute = String.format("%02d", minute)
        time = "$formatHour:$formatMinute"
    }
    private fun updateAmPm(){
        amPmText = if (amPmText == "am") "pm" else "am"
    }
    /**
     * Minutes wrap from 59 to 0; if the format switches to 12-hour while the hour is above 12, the
     * next increase sends it to 0.
     */
    private fun increaseTime(time: Int, isMinute: Boolean = false): Int {
        val is24Hour = PreferencesManager.getTimeFormat(context) != 12
        return if (isMinute) {
            if (time + 1 <= 59)
                time + 1
            else
                0
        } else{
            // The hour wraps to 0 after the top value, so it ranges 0..23 in 24-hour mode and
            // 0..12 otherwise.
            if (time + 1 <= if (is24Hour) 23  else 12)
                time + 1
            else
                0
        }
    }

    /**
     * Going below 0 wraps to 59 for minutes, and to 23 or 12 for hours depending on the current
     * format.
     */
    private fun decreaseTime(time: Int, isMinute: Boolean = false): Int {
        val is24Hour = PreferencesManager.getTimeFormat(context) != 12
        val toUpdateTime = time - 1
        return if (toUpdateTime < 0) {
            if (isMinute) 59 else if (is24Hour) 23 else 12
        } else
            toUpdateTime

    }

    private fun setAlarm() {
        val is24Hour = PreferencesManager.getTimeFormat(context) != 12

        val alarm = Intent(AlarmClock.ACTION_SET_ALARM).apply {
            // The clock hour (0-23) of what the screen shows: 12 am is 0, 12 pm is 12, 3 pm is 15.
            val toUpdateHour = if (is24Hour) hour else hour % 12 + if (amPmText == "pm") 12 else 0
            putExtra(AlarmClock.EXTRA_HOUR, toUpdateHour)
            putExtra(AlarmClock.EXTRA_MINUTES, minute)
            // EXTRA_SKIP_UI asks the clock app to set the alarm without showing its own screen.
            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        }
        // If no installed activity handles ACTION_SET_ALARM, nothing is started and the user gets
        // no message.
        if (alarm.resolveActivity(context.packageManager) != null) {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an Application
            // context rather than an Activity.
            context.startActivity(alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            Log.d("AB","setting alarm")
        }
    }
}
