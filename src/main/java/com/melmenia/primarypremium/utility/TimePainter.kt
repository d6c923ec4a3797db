/*
 * Draws a watch-face clock as two or three digit groups centered on the screen, each digit in its
 * own half-box in the Infinity font, with an optional am/pm label to the right. Layout reads the
 * shared mCenterX, mCenterY and mScaleFactor globals. The am/pm position and label size are fixed
 * from those globals when the object is built, so they must be set before construction. drawTime
 * is the single public method, and each call repaints everything from the passed time string.
 */
package com.melmenia.primarypremium.utility

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import com.melmenia.primarypremium.R
import java.util.Calendar

/**
 * Fonts are loaded from the app assets in property initializers, so every new instance loads all
 * three files again.
 */
class TimePainter(private val context: Context) {
    private val TAG = javaClass.simpleName

    //Set fonts
    private val infinityRegular =
        Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
    private val robotoRegular =
        Typeface.createFromAsset(context.assets, "roboto_light.ttf")
    private val robotoThin =
        Typeface.createFromAsset(context.assets, "roboto_thin.ttf")

    private val infinityPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = infinityRegular
        isAntiAlias = true
    }

    private val robotoThinPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = robotoThin
        isAntiAlias = true
        // mScaleFactor is read here only once, at construction, so later changes to the global do
        // not resize the am/pm label.
        textSize = 25F * mScaleFactor
    }

    private val paint = Paint().apply {
        color = Color.RED
        typeface = robotoRegular
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 1F
    }

    //A little cheat sheet about rect functionality:
    //RectF::left(x axis), RectF::top(y axis) | RectF::right(x axis), RectF::bottom(y axis)
    //start the drawing calculations top left
    private val meridiemRect = RectF(
        mCenterX * 2 - 88 * mScaleFactor, mCenterY - 10 * mScaleFactor,
        mCenterX * 2 - 50 * mScaleFactor, mCenterY + 38 * mScaleFactor
    )


    /**
     * Draws time
     *
     * @param canvas
     * @param time in string format, two-digit fields separated by ':'
     * @param mAmbient
     * @param amPmAllowed if the "am"/"pm" indicator may be drawn
     */
    fun drawTime(canvas: Canvas, time: String, mAmbient: Boolean = false, amPmAllowed: Boolean = false) {
        val timeTemplate = if (mAmbient) "00:00" else "00:00:00"
        val timeTemplateRect = Rect()
        //Set size and get template size for layout positioning
        infinityPaint.textSize = 103F * mScaleFactor
        infinityPaint.getTextBounds(
            timeTemplate.replace("0", "O"),
            0,
            timeTemplate.length,
            timeTemplateRect
        )

        //Final time string
        val formattedTimeString = time.replace("0", "O")

        // Each group box is 85 wide and 80 tall, and groups start 103 apart (all times
        // mScaleFactor). Two groups therefore span 103+85=188 and three span 206+85=291. The first
        // edge is the center minus half that span, for example mCenterX-94*mScaleFactor in ambient
        // mode.
        val desiredWidth = 85F * mScaleFactor
        val desiredHeight = 80F * mScaleFactor

        // Every group must have at least two characters, because the loop reads indices 0 and 1
        // directly; a one-character group throws.
        val splittedTime = formattedTimeString.split(":")

        // center the digit groups horizontally
        var leftEdge = mCenterX - (if (!mAmbient) 206F * mScaleFactor + 85F * mScaleFactor else 103F * mScaleFactor + 85F * mScaleFactor) / 2

        splittedTime.forEachIndexed { index, timeDigit ->
            val centeredTimeRect = RectF(
                leftEdge,
                mCenterY - desiredHeight / 2,
                leftEdge + desiredWidth,
                mCenterY + desiredHeight / 2
            )

            //update left edge for move to next rect
            leftEdge += 103F * mScaleFactor

            //split time 00 into "0" "0"
            val splittedNumRect1 = RectF(
                centeredTimeRect.left,
                centeredTimeRect.top,
                centeredTimeRect.right - centeredTimeRect.width() / 2 - 1F * mScaleFactor,
                centeredTimeRect.bottom
            )

            // The halves leave a 2*mScaleFactor gap around the box midline: at scale 1 the first
            // digit starts at left and the second at left+43.5.
            val splittedNumRect2 = RectF(
                centeredTimeRect.left + centeredTimeRect.width() / 2 + 1F * mScaleFactor,
                centeredTimeRect.top,
                centeredTimeRect.right,
                centeredTimeRect.bottom
            )

            // Digits are drawn left-aligned at each half's left edge with the baseline on the box
            // bottom, so they rise upward from it rather than being centered in the half.
            canvas.drawText(
                timeDigit[0].toString(),
                splittedNumRect1.left,
                splittedNumRect1.bottom,
                infinityPaint
            )

            canvas.drawText(
                timeDigit[1].toString(),
                splittedNumRect2.left,
                splittedNumRect2.bottom,
                infinityPaint
            )

            // draw colon
            if (splittedTime.lastIndex != index) {
                // A colon follows every group except the last, placed 6*mScaleFactor past the
                // box's right edge.
                canvas.drawText(
                    ":",
                    centeredTimeRect.right + 6F * mScaleFactor,
                    centeredTimeRect.bottom,
                    infinityPaint
                )
            }

            // The format preference is read on each group iteration, and any value other than 24
            // permits the indicator.
            val mDesiredTimeFormat = PreferencesManager.getTimeFormat(context)
            // Draws the "am" or "pm" indicator
            if (!mAmbient && mDesiredTimeFormat != 24 && amPmAllowed) {
                // am or pm comes from the device clock at draw time, not from the time string
                // passed in.
                val amString =
                    if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM) "am" else "pm"
                // Because this runs inside the loop, the label is painted once per group at the
                // same fixed spot.
                canvas.drawText(
                    amString,
                    meridiemRect.left,
                    meridiemRect.bottom,
                    robotoThinPaint
                )
            }
        }
    }


}
