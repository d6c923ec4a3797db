package com.melmenia.primarypremium.utility

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF

/**
 * Text size is scale times densityScale unless a method opts out.
 */
class PaintUtil(private val densityScale: Float) {

    /**
     * Draws text
     * -Have not found solution for multiline support yet, works except for \n
     *
     * @param text
     * @param canvas
     * @param textBounds
     * @param scale
     * @param paint
     * @param scaleble if the text should be scaled by mScaleFactor instead of densityScale
     */
    fun drawTextInsideRectF(
        text: String,
        canvas: Canvas,
        textBounds: RectF,
        scale: Float,
        paint: Paint,
        scaleble: Boolean = false
    ) {
        // save/restore covers only the canvas matrix and clip, so the caller's paint keeps the new
        // textSize after return.
        canvas.save()
        paint.textSize = scale * if (scaleble) mScaleFactor else densityScale
        paint.textAlign = Paint.Align.CENTER

        //get number of characters that fit inside textBounds
        val numOfCharResult = paint.breakText(text, true, textBounds.width(), null)
        //do math to get equal space on left and right side
        val leftEdge = (text.count() - numOfCharResult) / 2
        // breakText counts how many leading characters fit, and the overflow is trimmed evenly
        // from both ends. For example, 10 chars with 6 fitting draws indices 2..7. An odd
        // remainder trims one more from the end, so 9 chars with 6 fitting draws 1..6. The
        // baseline sits a quarter of the rect height below its center, e.g. 10 px down for a 40 px
        // rect.
        val rightEdge = leftEdge + numOfCharResult

        // set the center of our text to the center of textBounds rect
        canvas.drawText(
            text, leftEdge, rightEdge, textBounds.centerX(),
            textBounds.centerY() + textBounds.height() / 4, paint
        )
        // Paint state survives restore, so align is forced back to LEFT rather than its prior
        // value, which the other methods' x positions rely on.
        paint.textAlign = Paint.Align.LEFT
        canvas.restore()
    }


    /**
     * Draws text from top left inside rectF
     *
     * @param text
     * @param canvas
     * @param rect
     * @param scale
     * @param paint
     * @param hasPadding bool for having extra padding on the Y-axis
     * @param omitDensityScale if this text should not be affected by densityScale
     */
    fun drawTextLeftTopInsideRectf(
        text: String,
        canvas: Canvas,
        rect: RectF,
        scale: Float,
        paint: Paint,
        hasPadding: Boolean = true,
        omitDensityScale: Boolean = false
    ) {
        canvas.save()
        //apply densityScale if requested
        if (!omitDensityScale)
            paint.textSize = scale * densityScale
        else
            paint.textSize = scale

        val textRect = Rect()
        // getTextBounds gives ink bounds, and their height is the baseline offset from rect.top so
        // glyph tops land near the top edge. Padding adds a quarter using integer division: height
        // 18 puts the baseline 22 below top, or 18 without padding.
        paint.getTextBounds(text, 0, text.count(), textRect)
        canvas.drawText(
            text, rect.left, rect.top +
                    if (hasPadding) textRect.height() + textRect.height() / 4 else textRect.height(), paint
        )
        canvas.restore()
    }

    /**
     * Draws text from lower left inside rectF
     *
     * @param text
     * @param canvas
     * @param rect
     * @param scale
     * @param paint
     * @param hasPadding bool for having extra padding on the Y-axis
     * @param omitDensityScale if this text should not be affected by densityScale
     */
    fun drawTextLeftBottomInsideRectf(
        text: String,
        canvas: Canvas,
        rect: RectF,
        scale: Float,
        paint: Paint,
        hasPadding: Boolean = true,
        omitDensityScale: Boolean = false
    ) {
        canvas.save()
        if (!omitDensityScale)
            paint.textSize = scale * densityScale
        else
            paint.textSize = scale
        val textRect = Rect()
        // Baseline sits on rect.bottom, or a quarter of the text height above it with padding.
        // Descenders are drawn below the baseline.
        paint.getTextBounds(text, 0, text.count(), textRect)
        canvas.drawText(
            text, rect.left, rect.bottom -
                    if (hasPadding) textRect.height() / 4 else 0, paint
        )
        canvas.restore()
    }

    /**
     * Draws text from top right inside rectF
     *
     * @param text
     * @param canvas
     * @param rect
     * @param scale
     * @param paint
     * @param hasPadding bool for having extra padding on the Y-axis
     * @param omitDensityScale if this text should not be affected by densityScale
     */
    fun drawTextRightTopInsideRectf(
        text: String,
        canvas: Canvas,
        rect: RectF,
        scale: Float,
        paint: Paint,
        hasPadding: Boolean = true,
        omitDensityScale: Boolean = false
    ) {
        canvas.save()

        if (!omitDensityScale)
            paint.textSize = scale * densityScale
        else
            paint.textSize = scale
        val textRect = Rect()
        // x is rect.right minus the measured width, which relies on LEFT alignment so the text
        // ends at the right edge.
        paint.getTextBounds(text, 0, text.count(), textRect)
        canvas.drawText(
            text, rect.right - textRect.width(), rect.top +
                    if (hasPadding) textRect.height() + textRect.height() / 4 else textRect.height(), paint
        )
        canvas.restore()
    }

    /**
     * Draws text from lower right inside rectF
     *
     * @param text
     * @param canvas
     * @param rect
     * @param scale
     * @param paint
     * @param hasPadding bool for having extra padding on the Y-axis
     * @param omitDensityScale if this text should not be affected by densityScale
     */
    fun drawTextRightBottomInsideRectf(
        text: String,
        canvas: Canvas,
        rect: RectF,
        scale: Float,
        paint: Paint,
        hasPadding: Boolean = true,
        omitDensityScale: Boolean = false
    ) {
        canvas.save()
        //apply densityScale if requested
        if (!omitDensityScale)
            paint.textSize = scale * densityScale
        else
            paint.textSize = scale
        val textRect = Rect()
        paint.getTextBounds(text, 0, text.count(), textRect)
        canvas.drawText(
            text,
            rect.right - textRect.width(),
            rect.bottom -
                    if (hasPadding) textRect.height() / 4 else 0, paint
        )
        canvas.restore()
    }

    /**
     * Draws red outline around rectF
     *
     * @param canvas
     * @param rect for drawing
     */
    fun drawRectF(canvas: Canvas, rect: RectF) {
        // Allocates a new 2 px red stroke paint on every call.
        val paint = Paint()
        paint.strokeWidth = 2F
        paint.style = Paint.Style.STROKE
        paint.color = Color.RED
        canvas.drawRect(rect, paint)
    }

}
