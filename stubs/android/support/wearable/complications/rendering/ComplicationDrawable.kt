// Stand-in for the Wear OS support library's ComplicationDrawable: draws a complication's short text
// in its bounds.
package android.support.wearable.complications.rendering

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.wearable.complications.ComplicationData

class ComplicationDrawable(private val context: Context) : Drawable() {

    private var complicationData: ComplicationData? = null
    private var inAmbientMode = false
    private var textAlpha = 255
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setComplicationData(complicationData: ComplicationData?) {
        this.complicationData = complicationData
        invalidateSelf()
    }

    fun setInAmbientMode(inAmbientMode: Boolean) {
        this.inAmbientMode = inAmbientMode
        invalidateSelf()
    }

    /** Draws the short text of the data active at that time, centred and fitted to the bounds. */
    fun draw(canvas: Canvas, currentTimeMillis: Long) {
        // Only short text is drawn here, with no background, border, icon or ranged value, so data
        // of any other type draws nothing; the support library's drawable renders those types and
        // styles too.
        val data = complicationData ?: return
        val text = data.shortText ?: return
        if (!data.isActive(currentTimeMillis) || bounds.isEmpty) return
        val shown = text.getText(context, currentTimeMillis).toString()
        textPaint.color = if (inAmbientMode) Color.LTGRAY else Color.WHITE
        textPaint.alpha = textAlpha
        textPaint.isAntiAlias = !inAmbientMode
        textPaint.textSize = bounds.height() / 3f
        val width = textPaint.measureText(shown)
        if (width > bounds.width()) textPaint.textSize *= bounds.width() / width
        val baseline = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2
        canvas.drawText(shown, bounds.exactCenterX(), baseline, textPaint)
    }

    override fun draw(canvas: Canvas) = draw(canvas, System.currentTimeMillis())

    override fun setAlpha(alpha: Int) {
        textAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
