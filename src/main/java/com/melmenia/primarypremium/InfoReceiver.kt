package com.melmenia.primarypremium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Fired by HomeActivity's alarm: sends the phone's info at once, as SyncWorker does periodically.
 */
class InfoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        SyncWorker.sendInfo(context.applicationContext)
    }
}
