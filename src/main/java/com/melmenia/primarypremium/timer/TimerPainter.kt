/*
 * Draws the countdown timer's face layers onto a caller's Canvas using bitmaps scaled once at
 * construction. Fixed layers such as tick lines, the button, the reset or timer icon and the red
 * index are drawn at the origin. drawElapsedIndex builds a fresh copy of the colored index on each
 * call and masks a progress arc into it. The play, pause or stop image is held in
 * timerButtonBitmap, which onButtonBitmapUpdate and onTimerFinish swap and drawIndex reads, so a
 * swap takes effect on the next draw.
 */
package com.melmenia.primarypremium.timer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.TimePainter
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

class TimerPainter(private val context: Context, var isTimerOn: Boolean, var isInPauseState: Boolean) {
    private val uiUtility: UiUtility = UiUtility(context.resources, mScaleFactor)

    private val timerIndexBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.timer_index)
    /**
     * Both tinted variants come from the one scaled index image, so they share its size and
     * layout.
     */
    private val timerIndexColoredBitmap: Bitmap = getColoredBitmap(timerIndexBitmap, R.color.timer_started)
    private val timerIndexRedBitmap: Bitmap = getColoredBitmap(timerIndexBitmap, R.color.timer_over)
    private val timerLineBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.timer_lines)
    private val timerPlayBitmap: Bitmap = getColoredBitmap(uiUtility.getScaledBitmapFromRes(R.drawable.timer_play), R.color.timer_play_color)
    private val timerPauseBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.timer_pause)
    private val timerStopBitmap: Bitmap = getColoredBitmap(uiUtility.getScaledBitmapFromRes(R.drawable.timer_stop), R.color.timer_over)
    private val timerResetBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.timer_reset)
    private val timerIconBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.timer_icon)
    /**
     * The starting button follows the constructor flags: pause only while the timer is on and not
     * paused, otherwise play.
     */
    private var timerButtonBitmap: Bitmap = when {
        isTimerOn && !isInPauseState -> timerPauseBitmap
        else -> timerPlayBitmap
    }

    private val timePainter = TimePainter(context)

    private val backgroundPaint: Paint = Paint().apply {
        isAntiAlias = true
        isDither = true
        isFilterBitmap = true
        color = Color.BLACK
    }

    /**
     * SRC_IN keeps the arc only where the target bitmap already has pixels, so the stroke recolors
     * the index marks instead of painting a solid ring.
     */
    private val mArcPaint = Paint().apply {
        color = context.getColor(R.color.timer_reveal)
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        strokeWidth = 30 * mScaleFactor
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val mArcRectF = RectF()
    init {
        // The radius sits 10 scaled pixels inside the horizontal center; for example, mCenterX 200
        // and scale 1 give radius 190, spanning 190 on each side of the center.
        val radius = mCenterX - 10 * mScaleFactor

        mArcRectF.set(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius)
    }

    fun drawIndex(canvas: Canvas, timerOn: Boolean) {
        canvas.drawBitmap(timerLineBitmap, 0f, 0f, backgroundPaint)
        // The button image is whichever the last onButtonBitmapUpdate or onTimerFinish call chose,
        // or the constructor default.
        canvas.drawBitmap(timerButtonBitmap, 0f, 0f, backgroundPaint)
    }

    fun drawResetButton(canvas: Canvas, timerOn: Boolean, timerEnded: Boolean) {
        // The reset image shows while the timer runs or after it ends; otherwise the plain timer
        // icon shows.
        if (timerOn || timerEnded) {
            canvas.drawBitmap(timerResetBitmap, 0f, 0f, backgroundPaint)
        } else {
            canvas.drawBitmap(timerIconBitmap, 0f, 0f, backgroundPaint)
        }
    }

    fun onButtonBitmapUpdate(isPlaying: Boolean) {
        timerButtonBitmap = if (isPlaying) timerPauseBitmap else timerPlayBitmap
    }

    fun onTimerFinish() {
        // The stop image stays in place until onButtonBitmapUpdate replaces it.
        timerButtonBitmap = timerStopBitmap
    }

    fun drawTime(canvas: Canvas, timerTime: String) {
        timePainter.drawTime(canvas, timerTime)
    }

    private fun getColoredBitmap(bitmap: Bitmap, color: Int): Bitmap {
        // Works on a mutable copy, so the source bitmap, which other fields reuse, is left
        // untouched.
        val copyBitmap = bitmap.copy(bitmap.config, true)
        val paint = Paint()
        // Multiplies each pixel by the resource color, so white areas of the source take on that
        // color.
        paint.colorFilter = LightingColorFilter(context.resources.getColor(color), 10)
        paint.isAntiAlias = true
        val canvas = Canvas(copyBitmap)
        canvas.drawBitmap(copyBitmap, 0f, 0f, paint)
        return copyBitmap
    }

    fun drawElapsedIndex(canvas: Canvas, elapsed: Long,totalTime: Long) {
        // For example, elapsed 15000 of totalTime 60000 gives a 90° sweep starting at 180°, so the
        // arc runs from the 9 o'clock position clockwise up to the top.
        val sweepAngle = 360f * elapsed / totalTime
        // A fresh copy on each call keeps earlier arcs from building up on the cached colored
        // bitmap.
        val bitmap = timerIndexColoredBitmap.copy(timerIndexColoredBitmap.config, true)
        // The arc is drawn counter-clockwise from the top over the colored index copy
        Canvas(bitmap).apply {
            drawBitmap(bitmap, 0f, 0f, backgroundPaint)
            drawArc(mArcRectF, 270f - sweepAngle, sweepAngle, false, mArcPaint)
        }
        canvas.drawBitmap(bitmap, 0f, 0f, backgroundPaint)
    }

    fun drawRedIndex(canvas: Canvas){
        canvas.drawBitmap(timerIndexRedBitmap, 0f, 0f, backgroundPaint)
    }
}
