/*
 * Draws text onto a Canvas: the time as pairs of digits across the screen centre, a battery value
 * below it, a date number above it, and day, month and year labels in fixed boxes. Every position
 * is an offset from mCenterX and mCenterY multiplied by mScaleFactor, while the large text sizes
 * come from the display density. infinityPaint is shared by drawTime, drawBattery and drawDate.
 * Each of them sets its own text size and colour before drawing, so their call order does not
 * change what they draw. The short labels go through PaintUtil helpers with robotoPaint.
 */
package com.melmenia.primarypremium.watch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.utility.PaintUtil
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

class FreeWatchTimePainter(private val context: Context) {

    private val TAG = this.javaClass.simpleName

    private val infinityRegular =
        Typeface.createFromAsset(context.assets, "infinity_regular.ttf")
    private val robotoRegular =
        Typeface.createFromAsset(context.assets, "roboto_light.ttf")
    private val paintUtil = PaintUtil(context.resources.displayMetrics.density)
    /**
     * Its starting colour is replaced by every method that draws with this paint.
     */
    private val infinityPaint = Paint().apply {
            color = context.getColor(R.color.text_color)
            typeface = infinityRegular
            isAntiAlias = true
    }
    /**
     * Grey paint used for the day, month and year labels; no text size is set here, only a size
     * value passed to each PaintUtil helper.
     */
    private val robotoPaint = Paint().apply {
            color = Color.parseColor("#565656")
            typeface = robotoRegular
            isAntiAlias = true
    }
    private val paint = Paint().apply {
             color = Color.RED
             typeface = robotoRegular
             isAntiAlias = true
             style = Paint.Style.STROKE
             strokeWidth = 1f
    }

    /**
     * Draws a colon-separated time, centred horizontally on mCenterX, with each digit's baseline
     * 50 scaled units below mCenterY. Each segment of time must have at least two characters, or
     * the indexing throws; an empty string fails the same way. Only the first two characters of
     * each segment are drawn.
     */
    fun drawTime(canvas: Canvas, time: String, mAmbient: Boolean = false){
        // Only the measured width of this sample is used. It sets where the first digit starts, so
        // the ambient flag picks a five- or eight-character layout width without changing what is
        // drawn.
        val example = if (mAmbient) "00:00" else "00:00:00"
        val textBounds = Rect()
        infinityPaint.textSize = 68f *  context.resources.displayMetrics.density
        infinityPaint.color = Color.WHITE
        infinityPaint.getTextBounds(example, 0, example.length, textBounds)

        val sizeOfOneDigitWidth = 120 * mScaleFactor
        val sizeOfOneDigitHeight = 100 * mScaleFactor

        // Every '0' is drawn as the letter 'O'. For example "12:30:05" becomes ["12","3O","O5"],
        // giving three segments.
        val timeDigits = time.replace('0','O').split(":")

        // Left edge of the first digit box: half the sample width left of centre, less one scaled
        // unit.
        var centeredRectX = (mCenterX) - (textBounds.width()/2f) - (1f * mScaleFactor)

        for ((step,timeSegment) in timeDigits.withIndex()) {

            var centeredRect =
                RectF(
                    centeredRectX,
                    (mCenterY) - (sizeOfOneDigitHeight / 2f),
                    centeredRectX + sizeOfOneDigitWidth,
                    (mCenterY) + (sizeOfOneDigitHeight / 2f)
                )

            // Each segment box is 120 units wide, and the next one starts 143.5 units later,
            // leaving 23.5 units for the colon. With mScaleFactor 1 and a start at x=10, the boxes
            // begin at 10, 153.5 and 297.
            val letterDistance = 143.5f
            centeredRectX += (letterDistance * mScaleFactor)

            // The box is split into two halves with a two-unit gap. For a box at 10, the first
            // digit is drawn at x=10 and the second at x=71 (10+60+1), both using the box bottom
            // as baseline.
            val rectforFirstLetterInsideRect = RectF(
                centeredRect.left,
                centeredRect.top,
                centeredRect.right - (centeredRect.width() / 2f) - (1f * mScaleFactor),
                centeredRect.bottom
            )

            val rectforLastLetterInsideRect = RectF(
                centeredRect.left + (centeredRect.width() / 2f) + (1f * mScaleFactor),
                centeredRect.top,
                centeredRect.right,
                centeredRect.bottom
            )

            canvas.drawText(
                timeSegment[0].toString(),
                rectforFirstLetterInsideRect.left,
                rectforFirstLetterInsideRect.bottom,
                infinityPaint
            )

            canvas.drawText(
                timeSegment[1].toString(),
                rectforLastLetterInsideRect.left,
                rectforLastLetterInsideRect.bottom,
                infinityPaint
            )

            // A colon follows every segment except the last, placed 5.5 units past the box's right
            // edge.
            if (timeDigits.lastIndex != step) {
                canvas.drawText(
                    ":",
                    centeredRect.right + (5.5f * mScaleFactor),
                    centeredRect.bottom,
                    infinityPaint
                )
            }
        }
    }

    /**
     * Draws the battery text in a 120 by 102 unit box below the centre. A string of exactly two
     * characters is drawn one character per half at size 68: "85" puts '8' at the box's left edge
     * and '5' at its middle. Any other length, such as "100", "5" or "", is passed whole to
     * drawTextLeftTopInsideRectf.
     */
    fun drawBattery(canvas: Canvas, batteryPercentage: String){
        val batteryRectInsideCycle = RectF(
            (mCenterX) - (60f * mScaleFactor),
            (mCenterY) + (98f * mScaleFactor),
            (mCenterX) + (60f * mScaleFactor),
            (mCenterY) + (200f * mScaleFactor)
        )

        infinityPaint.textSize = 68f *  context.resources.displayMetrics.density

        if (batteryPercentage.length == 2) {
            val leftRectFrom2Number = RectF(
                batteryRectInsideCycle.left,
                batteryRectInsideCycle.top,
                batteryRectInsideCycle.right - (batteryRectInsideCycle.width() / 2f),
                batteryRectInsideCycle.bottom
            )

            val rightRectFrom2Number = RectF(
                batteryRectInsideCycle.left + (batteryRectInsideCycle.width() / 2f),
                batteryRectInsideCycle.top,
                batteryRectInsideCycle.right,
                batteryRectInsideCycle.bottom
            )

            infinityPaint.color = Color.parseColor("#565656")

            canvas.drawText(
                batteryPercentage[0].toString(),
                leftRectFrom2Number.left,
                leftRectFrom2Number.bottom,
                infinityPaint
            )

            canvas.drawText(
                batteryPercentage[1].toString(),
                rightRectFrom2Number.left,
                rightRectFrom2Number.bottom,
                infinityPaint
            )
        } else {
            // Both the paint size and the value passed to the helper are 55 here. The next call to
            // drawTime, drawBattery or drawDate sets the size back to 68.
            infinityPaint.textSize = 55f *  context.resources.displayMetrics.density
            infinityPaint.color = Color.parseColor("#565656")

            paintUtil.drawTextLeftTopInsideRectf(
                batteryPercentage,
                canvas,
                batteryRectInsideCycle,
                55f,
                infinityPaint,
                false
            )
        }
    }

    /**
     * Draws the first two characters of date, one in each half of a box that mirrors the battery
     * box, lying 98 to 200 units above the centre. The string must hold at least two characters;
     * any extra ones are not drawn.
     */
    fun drawDate(canvas: Canvas, date: String){

        val dateRectInsideCycle = RectF(
            (mCenterX) - (60f * mScaleFactor),
            (mCenterY) - (200f * mScaleFactor),
            (mCenterX) + (60f * mScaleFactor),
            (mCenterY) - (98f * mScaleFactor)
        )

        // The halves are separated by two scaled units, as in drawTime, while drawBattery's halves
        // touch.
        val leftRectFrom2Number = RectF(
            dateRectInsideCycle.left,
            dateRectInsideCycle.top,
            dateRectInsideCycle.right - (dateRectInsideCycle.width() / 2f) - ( 1f * mScaleFactor),
            dateRectInsideCycle. bottom
        )

        val rightRectFrom2Number = RectF(
            dateRectInsideCycle.left + (dateRectInsideCycle.width() / 2f) + (  1f * mScaleFactor),
            dateRectInsideCycle.top,
            dateRectInsideCycle.right,
            dateRectInsideCycle.bottom
        )

        infinityPaint.textSize = 68f *  context.resources.displayMetrics.density

        infinityPaint.color = Color.parseColor("#565656")

        canvas.drawText(
                date[0].toString() ,
                leftRectFrom2Number.left,
                leftRectFrom2Number.bottom,
                infinityPaint
        )

        canvas.drawText(
                date[1].toString() ,
                rightRectFrom2Number.left,
                rightRectFrom2Number.bottom,
                infinityPaint
        )
    }

    fun drawDay(canvas: Canvas, day: String){
        // The box lies left of centre and is 97 units wide and 45 high; it goes to the
        // right-bottom helper with size 25.
        val dayRect = RectF(
            (mCenterX) - (180* mScaleFactor),
            (mCenterY) - (145f* mScaleFactor),
            (mCenterX) - (83* mScaleFactor),
            (mCenterY) - (100* mScaleFactor)
        )

        paintUtil.drawTextRightBottomInsideRectf(day, canvas, dayRect, 25f, robotoPaint, false)
    }

    fun drawMonth(canvas: Canvas, month: String){
        // Month and year share the same x range right of centre. Month sits 170 to 140 units above
        // centre and year 130 to 100 above, so the year is drawn below the month.
        val monthRect = RectF(
            (mCenterX) + (85* mScaleFactor),
            (mCenterY) - (170f* mScaleFactor),
            (mCenterX) + (200* mScaleFactor),
            (mCenterY) - (140* mScaleFactor)
        )

        paintUtil.drawTextLeftBottomInsideRectf(month, canvas, monthRect, 15f, robotoPaint, false)
    }

    fun drawYear(canvas: Canvas, year: String){
        val yearRect = RectF(
            (mCenterX) + (85* mScaleFactor),
            (mCenterY) - (130f* mScaleFactor),
            (mCenterX) + (200* mScaleFactor),
            (mCenterY) - (100* mScaleFactor)
        )
        paintUtil.drawTextLeftBottomInsideRectf(year, canvas, yearRect, 15f, robotoPaint, false)
    }
}
