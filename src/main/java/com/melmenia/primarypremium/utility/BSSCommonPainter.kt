/*
 * Draws the weekday, date, month and year, a notification count, the battery level and the weather
 * onto a canvas. Positions are offsets from the shared center mCenterX/mCenterY, scaled by
 * mScaleFactor. Fonts, paints, icons and the two status rectangles are built once at construction.
 * The init block then tints the call and message icons through getColoredBitmap. Each draw method
 * is independent and repaints from current values: the system clock, the premium flag in
 * PreferencesManager, totalNotificationCount and mWearBatteryLevel. Weather drawing is handed to
 * the WeatherPainter instance.
 */
package com.melmenia.primarypremium.utility

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Typeface

import ch.belvavio.core.utils.TextUtils
import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BSSCommonPainter(private val context: Application) {

    private val paintUtil: PaintUtil = PaintUtil(context.resources.displayMetrics.density)
    private val uiUtility = UiUtility(context.resources, mScaleFactor)

    private var weatherPainter: WeatherPainter = WeatherPainter.getInstance(context)


    private var msgBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.sms)
    private var callBitmap: Bitmap = uiUtility.getScaledBitmapFromRes(R.drawable.call)
    private val notificationBatteryIcon: Bitmap =
        uiUtility.getScaledBitmapFromRes(R.drawable.manager_notification_icons)

    /**
     * Loaded from the light font asset; robotoPaint uses it for every text drawn here.
     */
    private val robotoRegular: Typeface =
        Typeface.createFromAsset(context.assets, "roboto_light.ttf")

    private val robotoPaint = Paint().apply {
        color = context.getColor(R.color.text_color)
        typeface = robotoRegular
        isAntiAlias = true
    }
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        isFilterBitmap = true
        color = Color.BLACK
    }

    /**
     * Computed once at construction, so later changes to the center or scale do not move it; at
     * scale 1 it is 60 wide and 25 tall, left of and above the center.
     */
    val notificationRect = RectF(
        mCenterX - 180 * mScaleFactor,
        mCenterY - 135 * mScaleFactor,
        mCenterX - 120 * mScaleFactor,
        mCenterY - 110 * mScaleFactor
    )

    /**
     * Below notificationRect and wider: at scale 1 it is 80 by 28, spanning 100 to 72 above the
     * center.
     */
    val batteryRect = RectF(
        mCenterX - 200 * mScaleFactor,
        mCenterY - 100 * mScaleFactor,
        mCenterX - 120 * mScaleFactor,
        mCenterY - 72 * mScaleFactor
    )


    /**
     * Runs after the property initializers above, so callBitmap and msgBitmap are already loaded;
     * each is swapped for a tinted copy.
     */
    init {
        PreferencesManager.initializeInstance(context)

        callBitmap = getColoredBitmap(callBitmap, R.color.battery_green)
        msgBitmap = getColoredBitmap(msgBitmap, R.color.sms_color)
    }

    /**
     * Stacks three 100-wide boxes centered on mCenterX: weekday on top, then day and month, then
     * year. With center (200, 200) and scale 1, yearRect spans x 150 to 250 and y 100 to 130.
     */
    fun drawDateDetails(canvas: Canvas) {

        val yearRect = RectF(
            mCenterX - 50 * mScaleFactor,
            mCenterY - 100 * mScaleFactor,
            mCenterX + 50 * mScaleFactor,
            mCenterY - 70 * mScaleFactor
        )
        val dateRect = RectF(
            mCenterX - 50 * mScaleFactor,
            mCenterY - 135 * mScaleFactor,
            mCenterX + 50 * mScaleFactor,
            mCenterY - 105 * mScaleFactor
        )
        val dayRect = RectF(
            mCenterX - 50 * mScaleFactor,
            mCenterY - 175 * mScaleFactor,
            mCenterX + 50 * mScaleFactor,
            mCenterY - 140 * mScaleFactor
        )

        // Get the current date Android system
        val calendar = Date(System.currentTimeMillis())
        // The default locale drives the weekday and month names, and the same locale is used to
        // lowercase them.
        val dateFormat = SimpleDateFormat("EEE", Locale.getDefault())
        val day = dateFormat.format(calendar).lowercase(Locale.getDefault())
        val dateFormat2 = SimpleDateFormat("dd", Locale.getDefault())
        val date = String.format(dateFormat2.format(calendar), "%02d")
        val dateFormat3 = SimpleDateFormat("MMM", Locale.getDefault())
        val month = dateFormat3.format(calendar).lowercase(Locale.getDefault())
        val dateFormat4 = SimpleDateFormat("yyyy", Locale.getDefault())
        val year = dateFormat4.format(calendar)
        // The month is cut to fit a width of 40 (160f / 4) using robotoPaint's current settings.
        val shortDate =
            TextUtils.shortenTextToFitWidth(month, 160f / 4, robotoPaint)

        paintUtil.drawTextRightBottomInsideRectf(
            year, canvas,
            yearRect, 28 * mScaleFactor, robotoPaint, true, true
        )

        paintUtil.drawTextRightBottomInsideRectf(
            "$date $shortDate",
            canvas, dateRect, 28 * mScaleFactor, robotoPaint, true, true
        )

        paintUtil.drawTextRightBottomInsideRectf(
            day, canvas,
            dayRect, 28 * mScaleFactor, robotoPaint, true, true
        )

    }

    /**
     * The icon is drawn first, at the canvas origin, so the two values painted afterwards appear
     * on top of it.
     */
    fun drawNotificationAndBattery(canvas: Canvas) {
        canvas.drawBitmap(
            notificationBatteryIcon,
            0f,
            0f, backgroundPaint
        )
        // Without premium status, a dash is shown in place of the count.
        val notification = if (!PreferencesManager.getPremiumStatus(context))
            "-" else
        totalNotificationCount
        paintUtil.drawTextRightBottomInsideRectf(
            notification,
            canvas, notificationRect, 28 * mScaleFactor, robotoPaint, true, true
        )
        paintUtil.drawTextRightBottomInsideRectf(
            mWearBatteryLevel.toString() + "%", canvas, batteryRect, 28 * mScaleFactor, robotoPaint, true, true
        )
    }
    fun drawWeather(canvas: Canvas) {
        weatherPainter.onDraw(canvas)
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size. SRC_IN gives every pixel the resource color
     * while keeping the source pixel's alpha, so the icon shape is recolored and the input bitmap
     * is left unchanged.
     */
    private fun getColoredBitmap(bitmap: Bitmap, colorID: Int): Bitmap {

        // Initializing a new bitmap with same width and height as original mask
        val resultBitmap: Bitmap = Bitmap.createBitmap(
            bitmap.width,
            bitmap.height, Bitmap.Config.ARGB_8888
        )

        // Initializing a new Paint instance to draw color layer over mask
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            colorFilter = PorterDuffColorFilter(
                context.getColor(colorID),
                PorterDuff.Mode.SRC_IN
            )
        }

        // Draws color layer over the original mask
        val tempCanvas = Canvas(resultBitmap)
        tempCanvas.drawBitmap(bitmap, 0f, 0f, paint)
        return resultBitmap
    }

}
