/*
 * Draws a frames-per-second figure and a per-frame draw time onto a canvas at a fixed anchor.
 * Callers call startFrame before drawing a frame and endFrame afterwards on the same canvas.
 * endFrame counts frames in windows longer than one second and shows the count from the window
 * that has just ended.
 */
package com.melmenia.primarypremium.utility

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class FpsMeter(context: Context, private val anchorX: Float, private val anchorY: Float) {
    private val TAG: String
    private var anchorTimeMilli: Long = 0
    private var frameCount = 0
    private var frames = 0
    private var timeFrameStart: Long = 0
    private var timeToDraw: Long = 0
    private val fpsPaint: Paint
    private val fpsPaintBack: Paint

    init {
        TAG = this.javaClass.simpleName
        fpsPaint = Paint()
        fpsPaint.color = Color.GREEN
        fpsPaint.textSize = 30f
        // The black copy is drawn at the anchor and the green text one pixel down and right, which
        // gives the text a shadow.
        fpsPaintBack = Paint(fpsPaint)
        fpsPaintBack.color = Color.BLACK
    }

    fun startFrame() {
        timeFrameStart = System.currentTimeMillis()
    }

    fun endFrame(canvas: Canvas) {
        val time = System.currentTimeMillis()
        // On the first call anchorTimeMilli is 0, so a window opens at once and 0 is shown. If 60
        // frames end within roughly one second, 60 is shown for the whole next window.
        if (time - anchorTimeMilli >1000) {
            anchorTimeMilli = time
            frames = frameCount
            // The frame that opens a window is the first one counted in it.
            frameCount = 1
        } else {
            frameCount++
        }
        // The time is measured from the latest startFrame, so skipping that call reports the time
        // since an earlier frame began.
        timeToDraw = time - timeFrameStart
        canvas.drawText("FPS: $frames", anchorX, anchorY, fpsPaintBack)
        canvas.drawText("FPS: $frames", anchorX + 1, anchorY + 1, fpsPaint)
        // The draw-time line sits 30 units below the anchor, scaled by mScaleFactor.
        canvas.drawText("Time to draw: $timeToDraw", anchorX, anchorY + 30 * mScaleFactor, fpsPaintBack)
        canvas.drawText("Time to draw: $timeToDraw", anchorX + 1, anchorY + 30*mScaleFactor + 1, fpsPaint)
    }
}
