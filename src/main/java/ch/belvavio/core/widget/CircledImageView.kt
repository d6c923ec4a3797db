package ch.belvavio.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that draws a filled circle, centred and as large as the view allows, behind its
 * image.
 */
class CircledImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0
    }

    fun setCircleColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setImageTint(color: Int) {
        imageTintList = ColorStateList.valueOf(color)
    }

    override fun onDraw(canvas: Canvas) {
        // The circle fills the view; padding only insets the image inside it.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
