// Stand-in for the Wear OS data layer's WearableListenerService
// (com.google.android.gms.wearable): DataClient creates the subclass and calls onDataChanged.
package com.google.android.gms.wearable

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

open class WearableListenerService : Service() {

    internal fun attachContext(base: Context) {
        attachBaseContext(base)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onDataChanged(dataEventBuffer: DataEventBuffer?) {}
}
