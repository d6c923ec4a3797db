/*
 * Gathers the phone's battery percentage and the cached step, calorie and distance figures into a
 * DataMap and sends it on the info path. The worker and InfoReceiver both call the same companion
 * function, so periodic and immediate sends carry the same fields. The worker returns success once
 * the send has been started.
 */
package com.melmenia.primarypremium

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.android.gms.wearable.DataMap
import com.melmenia.primarypremium.utility.PreferencesManager
import com.melmenia.primarypremium.utility.infoPath
import com.melmenia.primarypremium.utility.path
import com.melmenia.primarypremium.utils.DataSender

/**
 * Sends the phone's battery level and the fit figures FitDataReader cached to the watch.
 */
class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        sendInfo(applicationContext)
        return Result.success()
    }

    companion object {
        fun sendInfo(context: Context) {
            PreferencesManager.initializeInstance(context)
            val preferences = PreferencesManager.getInstance()
            // A null receiver returns the sticky battery intent without registering anything.
            val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            val level = battery?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = battery?.getIntExtra(BatteryManager.EXTRA_SCALE, 100) ?: 100

            val dataMap = DataMap()
            // Battery is left out when the level is missing; level 45 on scale 50 gives 45 * 100 /
            // 50 = 90.
            if (level >= 0 && scale > 0) dataMap.putInt("PHONE_BATTERY", level * 100 / scale)
            // The cached figures are stored as strings, with "0" when nothing has been saved.
            dataMap.putInt("STEPS", preferences.getValue("KEY_STEPS", "0").toInt())
            dataMap.putFloat("CALORIE", preferences.getValue("KEY_CALORIE", "0").toFloat())
            dataMap.putFloat("DISTANCE", preferences.getValue("KEY_DISTANCE", "0").toFloat())
            DataSender(path + infoPath, dataMap, context).start()
        }
    }
}
