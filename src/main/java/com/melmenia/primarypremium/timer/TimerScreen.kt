/*
 * Runs a countdown timer screen: it draws the timer through TimerPainter, turns taps into digit
 * edits, start, pause and reset, and counts down from the wall-clock time in the Calendar passed
 * to each frame. Every state change goes through a setter that also writes to PreferencesManager,
 * so a re-created screen resumes where it left off. Each drawScreen call stores the calendar,
 * draws, then runs runTimer, which derives elapsed time as now minus start minus total paused
 * time. mCalendar is only set by drawScreen, so a frame must be drawn before a tap can start or
 * pause the timer.
 */
package com.melmenia.primarypremium.timer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.util.Calendar

class TimerScreen(private val context: Context) : IScreen {

    private var vibrator: Vibrator? = null
    private var isVibrating: Boolean = false
    private var vibrationStartTime: Long = 0
    private var elapsed: Long = 0
    private lateinit var mCalendar: Calendar

    /**
     * The saved value must be three colon-separated integers, as setTime writes it; anything else
     * makes the parsing below throw during construction.
     */
    private var timerTime: String = PreferencesManager.getTimerTime(context)
    // The digits start from the saved time, so a set timer keeps it when this screen is re-created.
    private var hour: Int = timerTime.split(":")[0].toInt()
    private var minute: Int = timerTime.split(":")[1].toInt()
    private var second: Int = timerTime.split(":")[2].toInt()
    /**
     * Length of the countdown in milliseconds, taken from the digits when play starts a stopped
     * timer.
     */
    private var totalTime: Long = PreferencesManager.getTimerTotalTime(context)
    private var isTimerOn: Boolean = PreferencesManager.getTimerStatus(context)
    private var inPauseSate: Boolean = PreferencesManager.getTimerPauseStatus(context)
    private var isTimerEnded: Boolean = PreferencesManager.isTimeEnded(context)
    /**
     * Start time and pause times are Calendar milliseconds; pauseTimeTotal adds up every finished
     * pause so runTimer can leave it out of the elapsed time.
     */
    private var startTimeMS: Long = PreferencesManager.getTimerStartTime(context)
    private var pauseTimeStart: Long = PreferencesManager.getTimerPauseStartTime(context)
    private var pauseTimeEnd: Long = PreferencesManager.getTimerPauseEndTime(context)
    private var pauseTimeTotal: Long = PreferencesManager.getTimerPauseTotalTime(context)
    /**
     * The painter is built with the current on and pause state; forceReset replaces it to get back
     * to the stopped look.
     */
    private var timerPainter: TimerPainter = TimerPainter(context, isTimerOn, inPauseSate)
    private var paint: Paint = Paint().apply {
        color = Color.RED
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    /**
     * Hit areas around the screen centre, scaled by mScaleFactor; the top row adds to a digit and
     * the bottom row takes from it, while resetRect is measured from the top edge rather than the
     * centre.
     */
    private val hourTopRect = RectF(mCenterX - 130 * mScaleFactor, mCenterY - 105 * mScaleFactor, mCenterX - 70 * mScaleFactor, mCenterY - 45 * mScaleFactor)
    private val minuteTopRect = RectF(mCenterX - 30 * mScaleFactor, mCenterY - 105 * mScaleFactor, mCenterX + 35 * mScaleFactor, mCenterY - 45 * mScaleFactor)
    private val secondTopRect = RectF(mCenterX + 70 * mScaleFactor, mCenterY - 105 * mScaleFactor, mCenterX + 135 * mScaleFactor, mCenterY - 45 * mScaleFactor)
    private val secondBottomRect = RectF(mCenterX + 70 * mScaleFactor, mCenterY + 45 * mScaleFactor, mCenterX + 135 * mScaleFactor, mCenterY + 105 * mScaleFactor)
    private val hourBottomRect = RectF(mCenterX - 130 * mScaleFactor, mCenterY + 45 * mScaleFactor, mCenterX - 70 * mScaleFactor, mCenterY + 105 * mScaleFactor)
    private val minuteBottomRect = RectF(mCenterX - 30 * mScaleFactor, mCenterY + 45 * mScaleFactor, mCenterX + 35 * mScaleFactor, mCenterY + 105 * mScaleFactor)
    private val playPauseRect = RectF(mCenterX - 35 * mScaleFactor, mCenterY + 115 * mScaleFactor, mCenterX + 40 * mScaleFactor, mCenterY + 185 * mScaleFactor)
    private val resetRect = RectF(mCenterX - 60 * mScaleFactor, 75 * mScaleFactor, mCenterX + 60 * mScaleFactor, 125 * mScaleFactor)

    /**
     * Each setter changes the field and the stored preference together, so memory and storage stay
     * in step.
     */
    private fun setTimerTime(value: String) {
        timerTime = value
        PreferencesManager.saveTimerTime(context, value)
    }

    private fun setTotalTime(value: Long) {
        totalTime = value
        PreferencesManager.saveTimerTotalTime(context, value)
    }

    private fun setTimerOn(value: Boolean) {
        isTimerOn = value
        PreferencesManager.saveTimerStatus(context, value)
    }

    private fun setInPauseSate(value: Boolean) {
        inPauseSate = value
        PreferencesManager.saveTimerPauseStatus(context, value)
    }

    private fun setTimerEnded(value: Boolean) {
        isTimerEnded = value
        PreferencesManager.saveTimerEndStatus(context, value)
    }

    private fun setStartTimeMS(value: Long) {
        startTimeMS = value
        PreferencesManager.saveTimerStartTime(context, value)
    }

    private fun setPauseTimeStart(value: Long) {
        pauseTimeStart = value
        PreferencesManager.saveTimerPauseStartTime(context, value)
    }

    private fun setPauseTimeEnd(value: Long) {
        pauseTimeEnd = value
        PreferencesManager.saveTimerPauseEndTime(context, value)
    }

    private fun setPauseTimeTotal(value: Long) {
        pauseTimeTotal = value
        PreferencesManager.saveTimerPauseTotalTime(context, value)
    }

    /**
     * runTimer runs after drawing, so the digits shown on a frame are the ones computed on the
     * frame before.
     */
    override fun drawScreen(canvas: Canvas, calendar: Calendar, mAmbient: Boolean, drawableSparseArray: SparseArray<ComplicationDrawable>?) {
        mCalendar = calendar

        timerPainter.drawIndex(canvas, isTimerOn)
        timerPainter.drawTime(canvas, timerTime)
        timerPainter.drawResetButton(canvas, isTimerOn, isTimerEnded)

        if (isTimerOn) {
            timerPainter.drawElapsedIndex(canvas, elapsed, totalTime)
        }

        if(isTimerEnded){
            timerPainter.drawRedIndex(canvas)
        }

        runTimer()
    }

    /**
     * Reads the hour, minute and second fields, not timerTime; 01:02:03 gives 3,723,000.
     */
    private fun stringToMilliSecond(): Long {
        // With hours capped at 99 the largest sum is about 360 million, so the Int arithmetic fits
        // before the conversion to Long.
        return (hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000).toLong()
    }

    // Leftover milliseconds are rounded up to the next whole second (or minute near its end,
    // carried into the hour at 60)
    private fun milliSecondToTime(milliSec: Long) {
        // For 3,723,500 ms: hour 1, minute 123,500 / 60,000 = 2, and the 3,500 left over becomes
        // second 4, so 01:02:04 is shown.
        hour = (milliSec / (60 * 60 * 1000)).toInt()
        minute = (milliSec % (60 * 60 * 1000) / (60 * 1000)).toInt()
        if (milliSec % (60 * 1000) > 0) {
            if (59000 <= milliSec % (60 * 1000) && 59999 >= milliSec % (60 * 1000)) {
                minute += 1
                second = 0
                if (minute == 60) { hour += 1; minute = 0 }
            } else {
                second = (milliSec % (60 * 1000) / 1000).toInt() + 1
            }
        } else {
            second = 0
        }
        setTime()
    }

    fun runTimer() {
        // Example: start 10,000, now 70,000, paused 5,000 gives elapsed 55,000; with totalTime
        // 60,000, 5,000 ms are left.
        if (isTimerOn && !inPauseSate) {
            setTimerEnded(false)
            elapsed = (mCalendar.timeInMillis - startTimeMS - pauseTimeTotal)
            val timeLeft = (totalTime - elapsed)
            // On reaching zero the timer vibrates, resetTimer turns it off and paused, and the
            // ended flag set afterwards makes drawScreen add the red index.
            if (timeLeft <= 0) {
                vibrateWatch()
                resetTimer()
                setTimerEnded(true)
                timerPainter.onTimerFinish()
            }
            // Clamped at zero so an overdue frame never yields negative digits.
            milliSecondToTime(maxOf(timeLeft, 0L))
        }

        // Checked on every frame, even when the timer is off, because the waveform repeats until
        // cancelled; it stops after 20 seconds.
        if (isVibrating) {
            val elapsedTime = System.currentTimeMillis() - vibrationStartTime
            if (elapsedTime >= 20000) {
                isVibrating = false
                vibrator?.cancel()
            }
        }
    }

    private fun vibrateWatch() {
        // Without the VIBRATE permission the timer still ends, only without vibration.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            // No delay, then on, off, on and off for 1000 ms each; repeat index 0 loops the whole pattern.
            val pattern = longArrayOf(0, 1000, 1000, 1000, 1000)

            isVibrating = true
            vibrationStartTime = System.currentTimeMillis()
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

            // API 26 and later take a VibrationEffect; older versions use the pattern call with
            // the same repeat index.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val vibrationEffect = VibrationEffect.createWaveform(pattern, 0)
                vibrator?.vibrate(vibrationEffect)
            } else {
                vibrator?.vibrate(pattern, 0)
            }
        }
    }

    /**
     * The start time comes from the last drawn frame's calendar, not from the moment of the tap.
     */
    private fun startTimer() {
        setTimerOn(true)
        setStartTimeMS(mCalendar.timeInMillis)
        setTotalTime(stringToMilliSecond())
    }

    /**
     * Only the pause start is stored here; onPlayClick records the end and adds the span.
     */
    private fun onPauseClick() {
        setInPauseSate(true)
        setPauseTimeStart(mCalendar.timeInMillis)
        timerPainter.onButtonBitmapUpdate(false)
    }

    /**
     * Play with all-zero digits does nothing, so a zero-length countdown cannot start.
     */
    private fun onPlayClick() {
        if (timerTime == "00:00:00") {
            return
        }
        setInPauseSate(false)
        if (!isTimerOn) {
            startTimer()
        } else {
            // Example: paused from 30,000 to 42,000 adds 12,000 to pauseTimeTotal.
            setPauseTimeEnd(mCalendar.timeInMillis)
            setPauseTimeTotal(pauseTimeTotal + (pauseTimeEnd - pauseTimeStart))
        }
        timerPainter.onButtonBitmapUpdate(true)
    }

    /**
     * Leaves the timer off and paused with zero digits; the ended flag is left alone, so callers
     * set it themselves.
     */
    private fun resetTimer() {
        hour = 0
        minute = 0
        second = 0
        setTime()
        setTotalTime(0)
        setPauseTimeTotal(0)
        setPauseTimeEnd(0)
        setPauseTimeStart(0)
        setTimerTime("00:00:00")
        setInPauseSate(true)
        setTimerOn(false)
        timerPainter.onButtonBitmapUpdate(false)
        PreferencesManager.resetTimerValues(context)
    }

    /**
     * Without premium status nothing else in the tap is handled.
     */
    override fun onClick(x: Float, y: Float) {
        if(!PreferencesManager.getPremiumStatus(context)) {
            Toast.makeText(context,"Buy premium to use ",Toast.LENGTH_LONG).show()
            return
        }
        // Digits can only be changed while the timer is off; hours wrap after 99, minutes and
        // seconds after 59, and taking from zero stays at zero.
        if (!isTimerOn) {
            if (hourTopRect.contains(x, y)) hour = increaseTime(hour, true)
            else if (minuteTopRect.contains(x, y)) minute = increaseTime(minute)
            else if (secondTopRect.contains(x, y)) second = increaseTime(second)

            else if (hourBottomRect.contains(x, y)) hour = decreaseTime(hour)
            else if (minuteBottomRect.contains(x, y)) minute = decreaseTime(minute)
            else if (secondBottomRect.contains(x, y)) second = decreaseTime(second)
        }
        if (playPauseRect.contains(x, y)) {
            // After the end, forceReset leaves the timer paused at 00:00:00, so the same tap goes
            // on to onPlayClick, which returns at once.
            if (isTimerEnded)
                forceReset()
            if (inPauseSate) {
                onPlayClick()
            } else {
                onPauseClick()
            }
        }
        if (resetRect.contains(x, y)) {
            forceReset()
        }
        // Writes the edited digits to timerTime and preferences, so the next frame shows them.
        setTime()
    }

    /**
     * Besides the reset, clears the ended flag, rebuilds the painter for the stopped state and
     * stops any vibration.
     */
    private fun forceReset() {
        resetTimer()
        setTimerEnded(false)
        timerPainter = TimerPainter(context, isTimerOn, inPauseSate)
        isVibrating = false
        vibrator?.cancel()
    }

    private fun setTime() {
        // Two-digit padding; hours go no higher than 99, so the string keeps the HH:MM:SS form the
        // constructor parses.
        val formattedHour = String.format("%02d", hour)
        val formattedMinute = String.format("%02d", minute)
        val formattedSecond = String.format("%02d", second)
        setTimerTime("$formattedHour:$formattedMinute:$formattedSecond")
    }

    /**
     * Outlines every hit area with the red stroke paint to show where taps land.
     */
    private fun drawTestRectangles(canvas: Canvas) {
        canvas.drawRect(hourTopRect, paint)
        canvas.drawRect(minuteTopRect, paint)
        canvas.drawRect(secondTopRect, paint)
        canvas.drawRect(secondBottomRect, paint)
        canvas.drawRect(hourBottomRect, paint)
        canvas.drawRect(minuteBottomRect, paint)
        canvas.drawRect(playPauseRect, paint)
        canvas.drawRect(resetRect, paint)
    }

    /**
     * Example: 0 stays 0, 5 becomes 4.
     */
    private fun decreaseTime(time: Int): Int {
        var timeValue = time
        timeValue--
        if (timeValue < 0) timeValue = 0
        return timeValue
    }

    /**
     * Example: 59 becomes 0 for minutes or seconds, while an hour of 59 becomes 60 and only 99
     * wraps to 0.
     */
    private fun increaseTime(time: Int, isHour: Boolean = false): Int {
        var timeValue = time
        timeValue++
        if (timeValue > if (isHour) 99 else 59) timeValue = 0
        return timeValue
    }

}
