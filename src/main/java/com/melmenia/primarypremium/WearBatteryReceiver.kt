/*
 * Handles battery broadcasts for the watch face: it copies the reported level into the engine and
 * the shared mWearBatteryLevel, records a timestamped BatteryStat when the level has changed, then
 * invalidates the engine so it redraws.
 */
package com.melmenia.primarypremium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import com.melmenia.primarypremium.model.BatteryStat
import com.melmenia.primarypremium.utility.BatteryUtility
import com.melmenia.primarypremium.utility.mWearBatteryLevel

internal class WearBatteryReceiver(private val engine: MyWatchFace.Engine) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // -1 is used when the intent carries no level extra, and it is then stored and recorded
        // like a real level.
        engine.batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        mWearBatteryLevel = engine.batteryLevel

        val timInMillis = System.currentTimeMillis()
        // A stat is saved when nothing is stored yet or the level differs from the last stored one.
        if (BatteryUtility(context).getBatteryStats().lastOrNull()?.batteryPercentage != engine.batteryLevel){
            BatteryUtility(context).saveBatteryStats(BatteryStat(timInMillis,engine.batteryLevel))
        }
        engine.invalidate()
    }
}
