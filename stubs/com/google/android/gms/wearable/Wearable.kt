// Stand-in for the Wear OS data layer entry point (com.google.android.gms.wearable.Wearable):
// every client shares DataClient's one store in this process.
package com.google.android.gms.wearable

import android.content.Context

object Wearable {
    fun getDataClient(context: Context): DataClient = DataClient(context.applicationContext ?: context)
}
