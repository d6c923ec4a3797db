/*
 * Runs a stopwatch screen: each frame it layers full-screen bitmaps, the last laps, a ring of
 * second ticks and the time text, then, while running, recomputes the elapsed time from the
 * frame's calendar. Every piece of state is written through to PreferencesManager by the setters
 * and read back in init, so a new instance resumes where the last one stopped. Taps are routed by
 * hit rectangles to lap, reset and play/pause handlers. drawScreen must run at least once before a
 * tap reaches a handler, because mCalendar is set only there.
 */
package com.melmenia.primarypremium.chronometer

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.SparseArray
import android.widget.Toast

import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.util.ArrayList
import java.util.Calendar

class ChronometerScreen(private val context: Application) : IScreen {
    private val chronometerPainter: ChronometerPainter
    private val uiUtility: UiUtility

    private val chronoIndexBitmap: Bitmap
    private val chronoLinesBitmap: Bitmap
    private val chronoPlayBitmap: Bitmap
    private val chronoPauseBitmap: Bitmap
    private val chronoLapBitmap: Bitmap

    // Store chronometer state as persistent variables
    private var chronoText: String
    private var chronometerOn: Boolean
    /**
     * True while paused and also after a reset, so chronometerOn false with inPauseSate true marks
     * a stopwatch that has not started yet.
     */
    private var inPauseSate: Boolean
    /**
     * Wall-clock time in ms at the moment play was first pressed; elapsed time is measured from
     * it.
     */
    private var startTimeMS: Long
    private var pauseTimeStart: Long
    private var pauseTimeEnd: Long
    /**
     * Red stroke used only by drawTestRectangles to outline the tap areas.
     */
    private var paint: Paint

    private var lapTimes: ArrayList<String>

    /**
     * Must be kept in step with inPauseSate by every handler that changes it, since drawScreen
     * shows whatever bitmap is set here.
     */
    private var chronoButtonBitmap: Bitmap

    private val lapRect: RectF
    private val playPauseRect: RectF
    private val resetRect: RectF

    private val backgroundPaint: Paint

    // Setter functions to update both the instance variable and the stored preference
    private fun setChronoText(value: String) {
        chronoText = value
        PreferencesManager.saveChronoTime(context, value)
    }

    private fun setChronometerOn(value: Boolean) {
        chronometerOn = value
        PreferencesManager.saveChronoStatus(context, value)
    }

    private fun setInPauseSate(value: Boolean) {
        inPauseSate = value
        PreferencesManager.saveChronoPauseStatus(context, value)
    }

    private fun setStartTimeMS(value: Long) {
        startTimeMS = value
        PreferencesManager.saveChronoStartTime(context, value)
    }

    private fun setPauseTimeStart(value: Long) {
        pauseTimeStart = value
        PreferencesManager.saveChronoPauseStartTime(context, value)
    }

    private fun setPauseTimeEnd(value: Long) {
        pauseTimeEnd = value
        PreferencesManager.saveChronoPauseEndTime(context, value)
    }

    private fun setLapTimes(value: ArrayList<String>) {
        lapTimes = value
        PreferencesManager.saveChronoLapsTime(context, value)
    }

    init {
        chronometerPainter = ChronometerPainter(context)
        uiUtility = UiUtility(context.resources, mScaleFactor)

        chronoIndexBitmap =
            uiUtility.getScaledBitmapFromRes(R.drawable.index_chrono)
        chronoLinesBitmap =
            uiUtility.getScaledBitmapFromRes(R.drawable.lines_chrono)
        chronoPlayBitmap =
            uiUtility.getScaledBitmapFromRes(R.drawable.play_chrono)
        chronoPauseBitmap =
            uiUtility.getScaledBitmapFromRes(R.drawable.pause_chrono)
        chronoLapBitmap =
            uiUtility.getScaledBitmapFromRes(R.drawable.chrono_icon)

        // Restore chronometer state from the stored preferences
        chronoText = PreferencesManager.getChronoTime(context)
        chronometerOn = PreferencesManager.getChronoStatus(context)
        inPauseSate = PreferencesManager.getChronoPauseStatus(context)
        startTimeMS = PreferencesManager.getChronoStartTime(context)
        pauseTimeStart = PreferencesManager.getChronoPauseStartTime(context)
        pauseTimeEnd = PreferencesManager.getChronoPauseEndTime(context)

        paint = Paint().apply {
            color = Color.RED
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = 3f
        }

        lapTimes = PreferencesManager.getChronoLapsTime(context)

        // The pause icon is shown only when the restored state is running and not paused.
        chronoButtonBitmap = if(!chronometerOn || inPauseSate) {
            chronoPlayBitmap
        } else {
            chronoPauseBitmap
        }

        // The lap area sits 85 to 165 scaled px from the left edge, and resetRect mirrors it from
        // the right using mCenterX * 2 as the width. With mScaleFactor 1 and mCenterX 200, lap
        // spans x 85..165 and reset spans x 235..315.
        lapRect = RectF(
            85f * mScaleFactor,
            (mCenterY + 80f * mScaleFactor),
            165f * mScaleFactor,
            (mCenterY + 155f * mScaleFactor)
        )
        playPauseRect = RectF(
            mCenterX - 40f * mScaleFactor,
            (mCenterY + 80f * mScaleFactor),
            mCenterX + 40f * mScaleFactor,
            (mCenterY + 160f * mScaleFactor)
        )
        resetRect = RectF(
            mCenterX * 2f - 165f * mScaleFactor,
            mCenterY + 80f * mScaleFactor,
            mCenterX * 2f - 85f * mScaleFactor,
            mCenterY + 155f * mScaleFactor
        )

        backgroundPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
            color = Color.BLACK
        }
    }



    private lateinit var mCalendar: Calendar
    private var elapsedMinute: Long = 0
    private var elapsedSecond: Long= 0
    private var elapsedHundredths: Long= 0

    /**
     * Sum of finished pauses in ms, subtracted from wall-clock elapsed time. It is updated only on
     * resume, and stored in preferences then.
     */
    private var pauseTimeTotal: Long = PreferencesManager.getChronoPauseTotalTime(context)

    override fun drawScreen(
        canvas: Canvas,
        calendar: Calendar,
        mAmbient: Boolean,
        drawableSparseArray: SparseArray<ComplicationDrawable>?
    ) {
        // Kept so that runChronometer and the click handlers use this frame's time.
        mCalendar = calendar

        canvas.drawBitmap(chronoIndexBitmap, 0f, 0f, backgroundPaint)
        canvas.drawBitmap(chronoLinesBitmap, 0f, 0f, backgroundPaint)
        canvas.drawBitmap(chronoButtonBitmap, 0f, 0f, backgroundPaint)

        val isRunning = chronometerOn && !inPauseSate

        // Condition to draw the chronometer icon if there are no recorded laps
        if (lapTimes.isEmpty()) {
            canvas.drawBitmap(chronoLapBitmap, 0f, 0f, backgroundPaint)
        }

        chronometerPainter.drawChronoLapTimes(canvas, lapTimes)

        // drawIndexWithColor draws ticks from its start index up to, but not including, this
        // bound. With elapsedSecond 5 and running, ticks 0..5 are lit; when not running, the start
        // index is 1, so ticks 1..5 are lit. elapsedSecond still holds the value from the previous
        // frame, because runChronometer runs after drawing.
        chronometerPainter.drawIndexWithColor(canvas, elapsedSecond + 1, isRunning)

        chronometerPainter.drawTime(canvas, chronoText);

        // The time is updated after drawing, so the text shown in each frame was computed in the
        // frame before it.
        if (isRunning) {
            runChronometer()
        }
    }

    private fun drawTestRectangles(canvas: Canvas) {
        canvas.drawRect(lapRect, paint)
        canvas.drawRect(playPauseRect, paint)
        canvas.drawRect(resetRect, paint)
    }

    private fun runChronometer() {
        // Example: now minus start is 125,430 ms with no pauses, which gives 2 minutes, 125 % 60 =
        // 5 seconds and 430 / 10 = 43 hundredths, so the text is "02:05:43".
        val milliseconds = mCalendar.timeInMillis - startTimeMS - pauseTimeTotal
        elapsedMinute = milliseconds / (60 * 1000)
        val remaining = milliseconds % (10 * 60 * 1000)
        val seconds = remaining / 1000
        elapsedSecond = seconds % 60
        elapsedHundredths = (remaining % 1000) / 10

        // Stop at the maximum displayable time
        if (elapsedMinute >= 60 || elapsedMinute >= 59 && elapsedSecond >= 59) {
            elapsedMinute = 59
            elapsedSecond = 59
            elapsedHundredths = 99
            onPauseClick()
        }

        val minutes = String.format("%02d", elapsedMinute)
        val sec = String.format("%02d", elapsedSecond)
        val hundredths = String.format("%02d", elapsedHundredths) // 01:59:99
        val time = "$minutes:$sec:$hundredths"

        // While running, this saves the text to preferences on every frame.
        setChronoText(time)
    }

    /**
     * pauseTimeTotal is already 0 from the reset, so elapsed time starts clean from this frame's
     * time.
     */
    private fun startChronometer() {
        setChronometerOn(true)
        setStartTimeMS(mCalendar.timeInMillis)
    }

    /**
     * The pause total is not updated here; while paused, drawScreen skips runChronometer, so the
     * display stays frozen until resume.
     */
    private fun onPauseClick() {
        setInPauseSate(true)
        chronoButtonBitmap = chronoPlayBitmap
        setPauseTimeStart(mCalendar.timeInMillis)
    }

    /**
     * When the stopwatch was not started, this starts it fresh; otherwise it adds the pause that
     * just ended. Example: paused at 10,000 ms and resumed at 14,000 ms, so 4,000 is added and
     * saved.
     */
    private fun onPlayClick() {
        setInPauseSate(false)
        chronoButtonBitmap = chronoPauseBitmap
        if (!chronometerOn) {
            startChronometer()
        } else {
            setPauseTimeEnd(mCalendar.timeInMillis)
            pauseTimeTotal += pauseTimeEnd - pauseTimeStart
            PreferencesManager.saveChronoPauseTotalTime(context, pauseTimeTotal)
        }
    }

    /**
     * This leaves chronometerOn false and inPauseSate true, so the next play/pause tap goes to
     * onPlayClick and then to startChronometer, which overwrites startTimeMS.
     */
    private fun onResetClick() {
        setChronometerOn(false)
        setInPauseSate(true)
        chronoButtonBitmap = chronoPlayBitmap
        pauseTimeTotal = 0
        setPauseTimeEnd(0)
        setPauseTimeStart(0)
        elapsedHundredths = 0
        elapsedMinute = 0
        elapsedSecond = 0

        setChronoText("00:00:00")
        setLapTimes(arrayListOf())
        PreferencesManager.resetChronometerValues(context);
    }

    /**
     * Laps are recorded while chronometerOn is set, paused or not. The list is changed in place
     * and then saved, rather than going through setLapTimes.
     */
    private fun onLapClick() {
        if (chronometerOn) {
            lapTimes.add(chronoText)
            PreferencesManager.saveChronoLapsTime(context, lapTimes)
        }
    }

    /**
     * The premium check runs before any hit test. The rectangles are then tested in order lap,
     * reset, play/pause; the first match wins, and taps outside all three are ignored.
     */
    override fun onClick(x: Float, y: Float) {
        if(!PreferencesManager.getPremiumStatus(context)) {
            Toast.makeText(context, "Buy premium to use ", Toast.LENGTH_LONG).show()
            return
        }
        if (lapRect.contains(x, y)) {
            onLapClick()
        } else if (resetRect.contains(x, y)) {
            onResetClick()
        } else if (playPauseRect.contains(x, y)) {
            if(inPauseSate) onPlayClick() else onPauseClick()
        }
    }

    /**
     * Gives callers outside tap handling the same reset path.
     */
    fun resetChrono() {
        onResetClick();
    }

}
