/*
 * Draws the current weather as an icon plus a rounded temperature, at fixed offsets from
 * mCenterX/mCenterY scaled by mScaleFactor. During construction it loads a default icon, works out
 * both target rectangles once and subscribes to WeatherController's current-weather LiveData. Each
 * update stores the weather and swaps weatherIcon, and onDraw paints whatever was stored most
 * recently. Instances are obtained through the companion, which is given the constructor
 * reference.
 */
package com.melmenia.primarypremium.utility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.Log

import ch.belvavio.core.utils.SingletonHolder
import ch.belvavio.core.utils.UiUtility

import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.weather.DayPartManager
import com.melmenia.primarypremium.weather.WeatherController
import com.melmenia.primarypremium.weather.WeatherIconProvider
import com.melmenia.primarypremium.weather.model.CurrentWeather

import kotlin.math.roundToInt

class WeatherPainter(private val app: Context) {

    private val TAG = javaClass.simpleName

    companion object : SingletonHolder<WeatherPainter, Context>(::WeatherPainter)

    private val weatherController = WeatherController.getInstance(app)
    private var scale = app.resources.displayMetrics.density

    private val paintUtil = PaintUtil(scale)

    private var bitmapResizer: UiUtility = UiUtility(app.resources
            , mScaleFactor)

    /**
     * Starts as the clear drawable so drawing works before any weather arrives; replaced on each
     * weather update.
     */
    private var weatherIcon: Bitmap
    private val weatherIconRectF: RectF
    private val robotoRegular: Typeface
    private val weatherPaint: Paint
    private val iconPaint: Paint

    private val weatherRect: RectF


    private val iconLeft: Float
    private val iconBottomLeft: Float

    init {

        weatherIcon = bitmapResizer.getScaledBitmapFromRes(R.drawable.clear, mScaleFactor)

        iconBottomLeft = mCenterY - 94 * mScaleFactor
        iconLeft = (mCenterX + 75 * mScaleFactor)
        // The icon box is 65% of the bitmap size and anchored at its bottom-left; with
        // mScaleFactor 1 and a 40x40 bitmap it spans 26x26 above mCenterY - 94.
        val iconTopLeft = iconBottomLeft - (weatherIcon.height * 0.65f)
        val iconRight = iconLeft + (weatherIcon.width * 0.65f)

        // Sized from the default clear icon only; later icons are stretched into this same box by
        // drawBitmap.
        weatherIconRectF = RectF(iconLeft,
                iconTopLeft, iconRight, iconBottomLeft)


        // The temperature box is 70 by 30 times mScaleFactor, right of center and above it.
        weatherRect = RectF(mCenterX + 85 * mScaleFactor,
                mCenterY - 100 * mScaleFactor,
                mCenterX + 155 * mScaleFactor,
                mCenterY - 70 * mScaleFactor
        )


        // Registered once per instance; observeForever is not tied to any lifecycle, so updates
        // keep arriving while the LiveData lives.
        subscribeToWeatherChanges()

        robotoRegular = Typeface.createFromAsset(app.assets, "roboto_light.ttf")
        weatherPaint = Paint().apply {
            color = app.getColor(R.color.text_color)
            typeface = robotoRegular
            isAntiAlias = true
        }



        iconPaint = Paint().apply {
            this.isFilterBitmap = true
            this.color = Color.BLACK
        }
    }


    private var mCurrentWeather: CurrentWeather? = null

    private fun subscribeToWeatherChanges() {
        weatherController.currentWeatherLiveData.observeForever {
            mCurrentWeather = it
            // The icon depends on both the weather state and the part of day at the moment the
            // update arrives, not at draw time.
            weatherIcon = bitmapResizer
                    .getScaledBitmapFromRes(WeatherIconProvider.getIcon(it.weatherState,
                            DayPartManager.getPartOfDay(), false), mScaleFactor)
        }
    }

    fun onDraw(canvas: Canvas) {
        drawNormal(canvas)
    }

    private fun drawNormal(canvas: Canvas) {


        // The icon is drawn first, so the temperature text lands on top where the two boxes
        // overlap.
        drawWeatherIcon(canvas)
        drawWeather(canvas)


    }


    private fun drawWeather(canvas: Canvas) {
        // Shows "-" until weather arrives. Unit 2 means Celsius and any other value means
        // Fahrenheit. For example, 21.6 is shown as "22°C".
        val temp = "${mCurrentWeather?.temperature?.roundToInt()
                ?: "-"}\u00b0${if (PreferencesManager.getWeatherUnit(app) == 2) "C" else "F"}"
        paintUtil.drawTextLeftBottomInsideRectf(temp, canvas, weatherRect, mScaleFactor * 28f, weatherPaint, true, true)
    }

    private fun drawWeatherIcon(canvas: Canvas) {
        canvas.drawBitmap(weatherIcon, null, weatherIconRectF, iconPaint)
    }

    fun onLocationPermissionUpdated() {
        Log.i(TAG, "on Location granted")
    }

}
