/*
 * Runs a canvas watch face whose engine keeps six screens and draws the selected one over black on
 * each frame. The screens are built in onSurfaceChanged, once size and scale are known, so until
 * then frames show only black and taps are ignored. Taps on the side bands cycle through the
 * screens, and taps elsewhere go to the current screen. Complication updates are cached and passed
 * to the drawables and the sports screen. Phone data items carrying a weather unit set it on the
 * weather controller and request new data. While visible and interactive, a handler redraws once a
 * second.
 */
package com.melmenia.primarypremium

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.wearable.complications.ComplicationData
import android.support.wearable.complications.rendering.ComplicationDrawable
import android.support.wearable.watchface.CanvasWatchFaceService
import android.util.SparseArray
import android.view.SurfaceHolder
import ch.belvavio.core.utils.WakeLockManager
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.google.firebase.messaging.FirebaseMessaging
import com.melmenia.primarypremium.alarm.AlarmScreen
import com.melmenia.primarypremium.battery.BatteryScreen
import com.melmenia.primarypremium.chronometer.ChronometerScreen
import com.melmenia.primarypremium.config.COMPLICATION_IDS
import com.melmenia.primarypremium.config.ComplicationType
import com.melmenia.primarypremium.config.REQ_WEATHER_UNIT
import com.melmenia.primarypremium.config.getComplicationId
import com.melmenia.primarypremium.config.isComplicationOn
import com.melmenia.primarypremium.config.saveComplicationStatus
import com.melmenia.primarypremium.config.toWeatherUnit
import com.melmenia.primarypremium.screen.IScreen
import com.melmenia.primarypremium.sports.SportsScreen
import com.melmenia.primarypremium.timer.TimerScreen
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.keyWeatherUnit
import com.melmenia.primarypremium.utility.mCenterX
import com.melmenia.primarypremium.utility.mCenterY
import com.melmenia.primarypremium.utility.mScaleFactor
import com.melmenia.primarypremium.utility.path
import com.melmenia.primarypremium.utility.totalNotificationCount
import com.melmenia.primarypremium.utility.watchfaceConfigPath
import com.melmenia.primarypremium.utility.weatherRequestCode
import com.melmenia.primarypremium.utility.weatherSettingPath
import com.melmenia.primarypremium.watch.BasicWatch
import com.melmenia.primarypremium.weather.DataUpdateManager
import com.melmenia.primarypremium.weather.WeatherController
import java.util.Calendar

/**
 * The watch face service: its engine draws one of six screens, moved between by taps on the left
 * and right edges.
 */
class MyWatchFace : CanvasWatchFaceService() {

    /**
     * Each call builds a new engine; the companion counter and the utility globals it writes are
     * shared.
     */
    override fun onCreateEngine(): Engine = Engine()

    /**
     * Also a DataClient listener, added in onCreate and removed in onDestroy.
     */
    inner class Engine : CanvasWatchFaceService.Engine(), DataClient.OnDataChangedListener {
        var batteryLevel = 100

        private val calendar = Calendar.getInstance()
        // Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy; it is
        // given this engine.
        private val batteryReceiver = WearBatteryReceiver(this)
        // One drawable per id in COMPLICATION_IDS, created in onCreate; an update for any other id
        // finds none.
        private val complicationDrawables = SparseArray<ComplicationDrawable>()
        // Latest data per complication id, passed whole to the sports screen.
        private val complicationData = SparseArray<ComplicationData>()
        private lateinit var fitManager: FitManager
        // Empty until onSurfaceChanged; sportsScreen is a typed handle to the same object held in
        // screens.
        private var screens: List<IScreen> = emptyList()
        private var sportsScreen: SportsScreen? = null
        // Index into screens; onTapCommand wraps it in both directions.
        private var currentScreen = 0
        // Surface width in pixels, used for the right tap band.
        private var width = 0

        // Translucent white (alpha 60 of 255) that marks the two tap bands.
        private val tapBandPaint = Paint().apply { color = Color.argb(60, 255, 255, 255) }
        private val handler = Handler(Looper.getMainLooper())
        private val secondTick = object : Runnable {
            override fun run() {
                invalidate()
                // Stops rescheduling once hidden or ambient; updateSecondTick starts it again.
                if (isVisible && !isInAmbientMode) {
                    // Waits until the next whole second: at a time ending in .340 s the delay is
                    // 1000 - 340 = 660 ms, so redraws stay on second boundaries instead of
                    // drifting.
                    handler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000)
                }
            }
        }

        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)
            // Preferences must be ready before this and later callbacks read them.
            PreferencesManager.initializeInstance(applicationContext)
            registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

            // Drawables exist before the complications are activated, so the first data update
            // finds one for each id.
            COMPLICATION_IDS.forEach { complicationDrawables.put(it, ComplicationDrawable(applicationContext)) }
            setActiveComplications(*COMPLICATION_IDS)

            // Completion of the topic subscription is reported to FirebaseSubscriptionListener.
            FirebaseMessaging.getInstance().subscribeToTopic("new_watchface")
                .addOnCompleteListener(FirebaseSubscriptionListener)
            fitManager = FitManager(application)
            // Data item changes arrive in onDataChanged until onDestroy removes the listener.
            Wearable.getDataClient(applicationContext).addListener(this)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            this.width = width
            mCenterX = width / 2f
            mCenterY = height / 2f
            // The painters' offsets are in design units of a 454 pixel face.
            mScaleFactor = width / 454f

            // Each screen fixes its rectangles when built, so they are built after the size is known.
            val sports = SportsScreen(application)
            // Complication data cached before the surface was sized reaches the sports screen
            // here.
            sports.setComplicationData(complicationData)
            sportsScreen = sports
            // List order is the tap cycle: index 0 is the basic watch, and a left-band tap there
            // wraps to the alarm screen.
            screens = listOf(
                BasicWatch(applicationContext),
                sports,
                BatteryScreen(application),
                ChronometerScreen(application),
                TimerScreen(applicationContext),
                AlarmScreen(application)
            )
        }

        override fun onDraw(canvas: Canvas, bounds: Rect) {
            // The shared calendar is set to now on every frame, before the screen reads it.
            calendar.timeInMillis = System.currentTimeMillis()
            canvas.drawColor(Color.BLACK)
            // getOrNull draws nothing while screens is still empty, before onSurfaceChanged.
            screens.getOrNull(currentScreen)?.drawScreen(canvas, calendar, isInAmbientMode, complicationDrawables)

            // Bands show only in interactive mode and when the preference returns 1.
            if (!isInAmbientMode && PreferencesManager.shouldShowTap(applicationContext) == 1) {
                val band = tapBand()
                canvas.drawRect(0f, 0f, band, bounds.height().toFloat(), tapBandPaint)
                canvas.drawRect(bounds.width() - band, 0f, bounds.width().toFloat(), bounds.height().toFloat(), tapBandPaint)
            }
        }

        // 50 design units in pixels, e.g. 50 * 390 / 454 ≈ 42.95 px on a 390 px wide face.
        private fun tapBand() = 50 * mScaleFactor

        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {
            // Only plain taps act; other tap types and an empty screen list return early, which
            // also keeps the modulo below from dividing by zero.
            if (tapType != TAP_TYPE_TAP || screens.isEmpty()) return

            when {
                // Adding size - 1 steps back with no negative remainder: from 0 with six screens,
                // (0 + 5) % 6 = 5.
                x < tapBand() -> currentScreen = (currentScreen + screens.size - 1) % screens.size
                // The right band starts at the surface width saved in onSurfaceChanged minus the
                // band width.
                x > width - tapBand() -> currentScreen = (currentScreen + 1) % screens.size
                else -> screens[currentScreen].onClick(x.toFloat(), y.toFloat())
            }
            // Every handled tap sets the wake lock again, using the screen time from preferences.
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            WakeLockManager.getInstance(powerManager).setWatch(PreferencesManager.getScreenTime(applicationContext))
            invalidate()
        }

        override fun onTimeTick() {
            super.onTimeTick()
            // On each minute tick DataUpdateManager is called; fit data is requested only when the
            // fit source preference is 1.
            DataUpdateManager.getInstance(applicationContext).onTimeTick()
            if (PreferencesManager.getFitDataSource(applicationContext) == 1) {
                fitManager.requestDataUpdate()
            }
            invalidate()
        }

        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)
            // Entering or leaving ambient mode starts or stops the per-second redraw.
            updateSecondTick()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            // Becoming hidden or visible starts or stops the per-second redraw too.
            updateSecondTick()
        }

        /** Interactive mode shows seconds, so it redraws each second while visible. */
        private fun updateSecondTick() {
            // Removing first keeps at most one tick pending, so repeated calls do not stack.
            handler.removeCallbacks(secondTick)
            // When the tick stops, one invalidate still redraws the face in its new mode.
            if (isVisible && !isInAmbientMode) handler.post(secondTick) else invalidate()
        }

        override fun onComplicationDataUpdate(complicationId: Int, data: ComplicationData) {
            // An id with no drawable is skipped; the data is still saved and cached below.
            complicationDrawables[complicationId]?.setComplicationData(data)
            saveComplicationStatus(applicationContext, complicationId, data)
            complicationData.put(complicationId, data)
            sportsScreen?.setComplicationData(complicationData)

            // Counts how many of the LEFT and RIGHT slots are on, from 0 to 2, into the companion
            // field.
            activeComplicationCount = listOf(ComplicationType.LEFT, ComplicationType.RIGHT)
                .count { isComplicationOn(getComplicationId(it), applicationContext) }
            // For the notification complication its short text becomes the global count, or "0"
            // when the data has no short text.
            if (complicationId == getComplicationId(ComplicationType.NOTIFICATION)) {
                totalNotificationCount =
                    data.shortText?.getText(applicationContext, System.currentTimeMillis())?.toString() ?: "0"
            }
            invalidate()
        }

        override fun onDataChanged(dataEventBuffer: DataEventBuffer) {
            for (event in dataEventBuffer) {
                // Deletions are skipped; only changed items are read.
                if (event.type != DataEvent.TYPE_CHANGED) continue
                val itemPath = event.dataItem.uri.path
                val dataMap = DataMapItem.fromDataItem(event.dataItem).dataMap
                // The watch's own unit row (603) has saved the unit; the phone's item (3001)
                // carries it, and ConfigListenerService may not have saved it yet.
                val unit = when {
                    // Only the two path and REQUEST_CODE pairs yield a unit; any other item skips
                    // to the next event through continue inside the when.
                    itemPath == path + watchfaceConfigPath && dataMap.getInt("REQUEST_CODE") == REQ_WEATHER_UNIT ->
                        PreferencesManager.getWeatherUnit(applicationContext)
                    itemPath == path + weatherSettingPath && dataMap.getInt("REQUEST_CODE") == weatherRequestCode ->
                        dataMap.getString(keyWeatherUnit).toWeatherUnit()
                    else -> continue
                }
                // Each matching item sets the unit and requests an update, so two matching items
                // in one buffer make two requests.
                WeatherController.getInstance(applicationContext).setUnit(unit)
                DataUpdateManager.getInstance(applicationContext).requestDataUpdate(2)
            }
            // One redraw after the whole buffer, even if no item matched.
            invalidate()
        }

        override fun onDestroy() {
            // Stops the tick and releases the receiver and data listener before the base engine is
            // torn down.
            handler.removeCallbacks(secondTick)
            unregisterReceiver(batteryReceiver)
            Wearable.getDataClient(applicationContext).removeListener(this)
            super.onDestroy()
        }
    }

    companion object {
        /**
         * Shared across engines and readable without one; rewritten on each complication data
         * update.
         */
        var activeComplicationCount = 0
    }
}
