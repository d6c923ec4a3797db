/*
 * Draws the alarm-setting screen: a fixed background of three layered bitmaps, the chosen time as
 * two-digit groups in the "infinity_regular.ttf" face, and an am/pm label. Bitmaps, typefaces and
 * paints are built once in the constructor and reused on every frame. Layout comes from the shared
 * mCenterX, mCenterY and mScaleFactor, so these must already be set when the painter is created
 * and when it draws.
 */
package com.melmenia.primarypremium.alarm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import ch.belvavio.core.utils.UiUtility
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.PaintUtil
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

class AlarmPainter(private val context: Context) {
    private val uiUtility: UiUtility
    private val paintUtil: PaintUtil

    private val alarmLineBitmap: Bitmap
    private val alarmIndexBitmap: Bitmap
    private val alarmIconBitmap: Bitmap

    private val infinityRegular: Typeface
    private val robotoRegular: Typeface


    private val backgroundPaint: Paint
    private val infinityPaint: Paint
    private val robotoPaint: Paint

    init {
        val resources = context.resources
        // The bitmaps are scaled with mScaleFactor as it is at construction; a later change to it
        // rescales the text and boxes in drawTime but not these images.
        uiUtility = UiUtility(resources, mScaleFactor)
        paintUtil = PaintUtil(resources.displayMetrics.density)

        alarmLineBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.alarm_lines)
        alarmIndexBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.alarm_index)
        alarmIconBitmap = uiUtility.getScaledBitmapFromRes(R.drawable.alarm_icon)

        infinityRegular = Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
        robotoRegular = Typeface.createFromAsset(context.assets, "roboto_light.ttf")

        backgroundPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            isFilterBitmap = true
            color = Color.BLACK
        }
        infinityPaint = Paint().apply {
            color = context.getColor(R.color.text_color)
            typeface = infinityRegular
            isAntiAlias = true
        }
        robotoPaint = Paint().apply {
            color = context.getColor(R.color.text_color)
            typeface = robotoRegular
            isAntiAlias = true
        }
    }

    /**
     * All three bitmaps are drawn at the origin in this order, so the icon lies on top of the
     * index and the index on top of the lines.
     */
    fun drawBackGrounds(canvas: Canvas) {
        canvas.drawBitmap(alarmLineBitmap, 0.0f, 0.0f, backgroundPaint)
        canvas.drawBitmap(alarmIndexBitmap, 0.0f, 0.0f, backgroundPaint)
        canvas.drawBitmap(alarmIconBitmap, 0.0f, 0.0f, backgroundPaint)
    }

    private fun drawHelperGrid(canvas: Canvas) {
        val paint = Paint().apply {
            color = Color.RED
            style = Paint.Style.STROKE
            strokeWidth = 2.0f
        }

        // Two vertical red lines over the full height, 52 scaled units left of center and 103
        // units right of that, which is the spacing drawTime uses between digit groups.
        val hOffSet =  mCenterX - 52*mScaleFactor
        canvas.drawLine(hOffSet ,0f,hOffSet ,2*mCenterY, paint)
        val minuteOffset = hOffSet + 103*mScaleFactor
        canvas.drawLine(minuteOffset,0f,minuteOffset,2*mCenterY,paint)
    }

    fun drawTime(canvas: Canvas, time: String, hasSecond: Boolean) {
        val timeTemplate = if (!hasSecond) "00:00" else "00:00:00"
        val bounds = Rect()

        // The shared infinityPaint text size is changed on every call, so it must be set before
        // the template is measured.
        infinityPaint.textSize = 103* mScaleFactor
        this.infinityPaint.getTextBounds(timeTemplate, 0, timeTemplate.length, bounds)


        val boxWidth = 85* mScaleFactor
        val boxHeight = 80* mScaleFactor

        // Each colon-separated group must have at least two characters because the loop reads s[0]
        // and s[1]; "09:45" becomes the groups "O9" and "45".
        val timeSplit = time.replace("0", "O").split(':')

        // Centres the measured template width on mCenterX, shifted 3 scaled units left; the
        // template is "00:00" or "00:00:00" to match the number of groups expected.
        var xOffSet = mCenterX - bounds.width() / 2f -3* mScaleFactor

        timeSplit.forEachIndexed { index, s ->
            val timeRectF = RectF(
                xOffSet,
                mCenterY - boxHeight / 2,
                xOffSet + boxWidth,
                mCenterY + boxHeight / 2
            )
            // Each group starts 103 scaled units after the previous one, so with scale 1 the
            // groups begin at x, x+103 and x+206 while each box is 85 wide.
            xOffSet+= 103* mScaleFactor
            val midX = timeRectF.width() / 2f

            // The box is halved with a 2-unit gap: with scale 1 and width 85, midX is 42.5, the
            // left half ends at left+41.5 and the right half starts at left+43.5.
            val leftRectF = RectF(
                timeRectF.left,
                timeRectF.top,
                timeRectF.right - midX - 1* mScaleFactor,
                timeRectF.bottom
            )
            val rightRectF = RectF(
                timeRectF.left + midX + 1* mScaleFactor,
                timeRectF.top,
                timeRectF.right,
                timeRectF.bottom
            )

            // Text is drawn with its baseline on the box bottom, one character per half, starting
            // at each half's left edge.
            canvas.drawText(
                s[0].toString(),
                leftRectF.left,
                leftRectF.bottom,
                this.infinityPaint
            )
            canvas.drawText(s[1].toString(), rightRectF.left, rightRectF.bottom, this.infinityPaint)
            // A colon follows every group but the last, 4.5 scaled units past the box's right
            // edge.
            if (timeSplit.lastIndex!=index){
                canvas.drawText(":", rightRectF.right+4.5f * mScaleFactor, rightRectF.bottom, this.infinityPaint)
            }
        }
    }

    fun drawAmPm(canvas: Canvas, amPmText: String) {
        // This rectangle matches amPmButtonRect in AlarmScreen, so a tap on the drawn label falls
        // inside the toggle's hit zone.
        val amPmRect = RectF(
            mCenterX + 110* mScaleFactor,
            mCenterY - 20* mScaleFactor,
            mCenterX + 160* mScaleFactor,
            mCenterY + 20* mScaleFactor
        )

        paintUtil.drawTextInsideRectF(amPmText, canvas, amPmRect, 12f, robotoPaint)
    }
}
