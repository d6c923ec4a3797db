/*
 * Draws the sports screen of the watch face and turns taps on it into complication actions.
 * drawScreen paints the background, time, date, notification/battery and weather through
 * SportScreenPainter. It then places the complication drawables into two fixed slots below the
 * centre according to MyWatchFace.activeComplicationCount, shows fitness figures unless two
 * complications are active, and draws complications only for premium users. onClick tests taps
 * against the same slots and fires actions from the complication data given to
 * setComplicationData; until that call, complication taps do nothing. drawScreen also stores the
 * calendar that drawTime formats, so drawTime depends on being reached through drawScreen.
 */
package com.melmenia.primarypremium.sports

import android.app.Application
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.ComplicationHelperActivity
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.util.Log
import android.util.SparseArray

import ch.belvavio.core.utils.DataSender
import ch.belvavio.core.utils.RepeatSafeToast

import com.google.android.gms.wearable.DataMap
import com.melmenia.primarypremium.MyWatchFace
import com.melmenia.primarypremium.R
import com.melmenia.primarypremium.config.ComplicationType
import com.melmenia.primarypremium.config.COMPLICATION_IDS
import com.melmenia.primarypremium.config.getComplicationId
import com.melmenia.primarypremium.config.isComplicationOn
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SportsScreen(private val context: Application) : IScreen {
    private val TAG = javaClass.simpleName

    private val sportsScreenPainter = SportScreenPainter(context)

    init {
        PreferencesManager.initializeInstance(context)
    }

    private val complicationSize = 120 * mScaleFactor
    private val xOffsetFromCenter = 20 * mScaleFactor
    private val yOffsetFromCenter = 80 * mScaleFactor
    /**
     * With mScaleFactor 1 the left slot is a 120 px square spanning mCenterX-140 to mCenterX-20
     * across and mCenterY+80 to mCenterY+200 down; rightRect mirrors it on the other side of the
     * centre line.
     */
    private val leftRect = Rect(
        (mCenterX - (xOffsetFromCenter + complicationSize)).toInt(),
        (mCenterY + yOffsetFromCenter).toInt(),
        (mCenterX - xOffsetFromCenter).toInt(),
        (mCenterY + yOffsetFromCenter + complicationSize).toInt()
    )

    private val rightRect = Rect(
        (mCenterX + xOffsetFromCenter).toInt(),
        (mCenterY + yOffsetFromCenter).toInt(),
        (mCenterX + xOffsetFromCenter + complicationSize).toInt(),
        (mCenterY + yOffsetFromCenter + complicationSize).toInt()
    )

    private val fitRectF = RectF(
        mCenterX - 140 * mScaleFactor,
        mCenterY + 79 * mScaleFactor,
        mCenterX - 42 * mScaleFactor,
        mCenterY + 200 * mScaleFactor
    )

    /**
     * Set at the start of every drawScreen and read by drawTime; reading it before the first
     * drawScreen would throw UninitializedPropertyAccessException.
     */
    private lateinit var mCalendar: Calendar
    /**
     * Filled only by setComplicationData; onComplicationTap checks isInitialized and ignores taps
     * until then.
     */
    private lateinit var mActiveComplicationDataSparseArray:  SparseArray<ComplicationData>

    override fun drawScreen(
        canvas: Canvas,
        calendar: Calendar,
        mAmbient: Boolean,
        drawableSparseArray: SparseArray<ComplicationDrawable>?
    ) {
        mCalendar = calendar

        sportsScreenPainter.drawBackground(canvas, calendar)
        drawTime(canvas, calendar, mAmbient)
        sportsScreenPainter.drawDateDetails(canvas, mCalendar)
        sportsScreenPainter.drawNotificationAndBattery(canvas)
        sportsScreenPainter.drawWeather(canvas)

        if (drawableSparseArray != null) {
            // With one active complication, that complication is moved into the right slot, which
            // frees the left slot for the fitness figures; LEFT is chosen whenever it is switched
            // on, otherwise RIGHT. Any other count puts each complication in its own slot.
            when (MyWatchFace.activeComplicationCount) {
                1 ->  {
                    if (isComplicationOn(getComplicationId(ComplicationType.LEFT), context)) {
                        drawableSparseArray[getComplicationId(ComplicationType.LEFT)].bounds = rightRect
                    } else {
                        drawableSparseArray[getComplicationId(ComplicationType.RIGHT)].bounds = rightRect
                    }
                }
                else -> {
                    drawableSparseArray[getComplicationId(ComplicationType.LEFT)].bounds = leftRect
                    drawableSparseArray[getComplicationId(ComplicationType.RIGHT)].bounds = rightRect
                }
            }

            // Fitness info shares the left slot, so it is drawn for counts of 0 or 1 and skipped
            // only when both slots hold complications.
            if (MyWatchFace.activeComplicationCount != 2) {
                drawFitInfo(canvas)
            }
            if (PreferencesManager.getPremiumStatus(context)) {
                drawComplications(canvas, drawableSparseArray, mAmbient)
            }
        }
    }

    private fun drawComplications(canvas: Canvas, drawableSparseArray: SparseArray<ComplicationDrawable>, mAmbient: Boolean) {
        // Ambient mode is updated on every drawable, but only complications that are switched on
        // are drawn, and the notification complication is never drawn here.
        COMPLICATION_IDS.forEach { complicationId->
            val complication = drawableSparseArray[complicationId]
            complication.setInAmbientMode(mAmbient)

            if (isComplicationOn(complicationId, context) && complicationId != getComplicationId(ComplicationType.NOTIFICATION))
                complication.draw(canvas, System.currentTimeMillis())
        }

    }

    private fun drawFitInfo(canvas: Canvas) {
        val fitDataSource = PreferencesManager.getFitDataSource(context)
        // Non-premium users see these underscores instead of real figures.
        var steps = "_"
        var distance = "_"
        var calorie = "_"

        if (PreferencesManager.getPremiumStatus(context)) {
            run {
                // A data source of 1 selects the steps/distance/calorie values; any other value
                // selects the phone-prefixed ones. The same choice is repeated for all three
                // figures.
                steps = (if (fitDataSource == 1) com.melmenia.primarypremium.utility.steps else com.melmenia.primarypremium.utility.phoneSteps).toString()
                // Distance unit 1 multiplies by 0.621 and appends " m"; other units keep the value
                // with " km". For example, 10.0 gives "6.21 m" or "10.00 km". String.format uses
                // the default locale, so the decimal separator can be a comma.
                distance =
                    if (PreferencesManager.getDistanceUnit(context) != 1)
                        "${String.format("%.2f", if (fitDataSource == 1) com.melmenia.primarypremium.utility.distance else com.melmenia.primarypremium.utility.phoneDistance)} km"
                    else
                        "${String.format("%.2f", (if (fitDataSource == 1) com.melmenia.primarypremium.utility.distance else com.melmenia.primarypremium.utility.phoneDistance) * 0.621)} m"

                calorie = String.format("%.1f", if (fitDataSource == 1) com.melmenia.primarypremium.utility.calorie else com.melmenia.primarypremium.utility.phoneCalorie)

            }

        }
        sportsScreenPainter.drawSteps(canvas, steps)
        sportsScreenPainter.drawDistance(canvas,distance)
        sportsScreenPainter.drawCalories(canvas, calorie)


    }

    private fun drawTime(
        canvas: Canvas,
        calendar: Calendar,
        mAmbient: Boolean
    ) {
        // A setting of 24 gives 24-hour hours; anything else gives 12-hour hours without an AM/PM
        // marker.
        val timeFormat = if (PreferencesManager.getTimeFormat(context) == 24) "HH:mm" else "hh:mm"
        // Seconds are shown only in interactive mode, for example "09:05:07", while ambient mode
        // shows "09:05".
        val timePattern =  if(!mAmbient) "$timeFormat:ss" else timeFormat

        val sdf = SimpleDateFormat(timePattern, Locale.ENGLISH)
        var dateString = sdf.format(mCalendar.time)
        // Every zero digit becomes the letter O, so "10:05" is drawn as "1O:O5".
        dateString = dateString.replace("0", "O")
        sportsScreenPainter.drawTime(canvas, dateString, mAmbient)
    }

    override fun onClick(x: Float, y: Float) {
        // With two complications both slots take taps; otherwise only the right one does, for
        // whichever complication drawScreen put there.
        if (MyWatchFace.activeComplicationCount == 2) {
            if (rightRect.contains(x.toInt(), y.toInt())) {
                onComplicationTap(getComplicationId(ComplicationType.RIGHT))
            } else if (leftRect.contains(x.toInt(), y.toInt())) {
                onComplicationTap(getComplicationId(ComplicationType.LEFT))
            }
        } else if (rightRect.contains(x.toInt(), y.toInt())) {
            onComplicationTap(getComplicationId(
                if (isComplicationOn(getComplicationId(ComplicationType.LEFT), context)) ComplicationType.LEFT else ComplicationType.RIGHT))
        }

        // With fewer than two complications, the left slot holds fitness info, so a tap there from
        // a non-premium user shows the upgrade toast instead of a complication action.
        if (MyWatchFace.activeComplicationCount < 2 && leftRect.contains(x.toInt(), y.toInt())) {
            if (!PreferencesManager.getPremiumStatus(context)) {
                RepeatSafeToast.show(context,context.getString(R.string.get_premium_for_fit_data))
            }
        }
    }

    private fun onComplicationTap(complicationId: Int) {
        Log.d(TAG, "onComplicationTap()")

        // Taps arriving before setComplicationData has run are dropped rather than throwing.
        if (!::mActiveComplicationDataSparseArray.isInitialized) {
            return
        }

        val complicationData = mActiveComplicationDataSparseArray[complicationId]

        if (complicationData != null) {

            // A complication that has a tap action gets it sent; if the PendingIntent has been
            // cancelled, the exception is swallowed and nothing happens.
            if (complicationData.tapAction != null) {
                try {
                    complicationData.tapAction?.send()
                } catch (e: PendingIntent.CanceledException) {
                }

            } else if (complicationData.type == ComplicationData.TYPE_NO_PERMISSION) {

                // Watch face does not have permission to receive complication data, so launch permission request.
                val componentName = ComponentName(context, MyWatchFace::class.java)
                val permissionRequestIntent = ComplicationHelperActivity.createPermissionRequestHelperIntent(
                    context, componentName
                )
                context.startActivity(permissionRequestIntent)
            }

        } else {
            Log.d(TAG, "No PendingIntent for complication $complicationId.")
        }
    }

    /**
     * Toggles the stored KEY_HOME value between "0" and "1" and sends the value read before the
     * toggle, so successive calls send 0, 1, 0, and so on. The stored value must parse as an Int,
     * and it defaults to "0".
     */
    private fun prepareDataToSend(context: Context) {
        val key = "KEY_HOME"
        val value = PreferencesManager.getInstance().getValue(key, "0")
        val button = value.toInt()
        PreferencesManager.getInstance().setValue(key, if(button == 0) "1" else "0")
        val dataMap = DataMap().apply {
            putInt("open_home", button)
        }
        DataSender("/watch_face_config/primary/open_home", dataMap, context).start()
    }

    /**
     * The array is kept by reference, and onComplicationTap looks up tap actions in it by
     * complication id.
     */
    fun setComplicationData(dataSparseArray: SparseArray<ComplicationData>) {
        this.mActiveComplicationDataSparseArray = dataSparseArray
    }

    companion object {
        var isRequestedPermission = false
    }
}
