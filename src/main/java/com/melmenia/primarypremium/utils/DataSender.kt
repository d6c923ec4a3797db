package com.melmenia.primarypremium.utils

import android.content.Context
import android.util.Log

import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * Runs one put on its own thread when started; the listeners only log the result, so callers are
 * never told whether it failed.
 */
class DataSender(
        private var path: String, private var dataMap: DataMap, private val context: Context) : Thread() {
    val TAG = this.javaClass.simpleName

    override fun run() {
        Log.e(TAG, "sending data... " + dataMap)
        sendDataMap(path, dataMap)
    }

    private fun sendDataMap(path: String, dataMap: DataMap) {
        val putDataMapRequest = PutDataMapRequest.create(path)
        putDataMapRequest.dataMap.putAll(dataMap)

        val putDataRequest = putDataMapRequest.asPutDataRequest()
        // Remove the previous item at this path before writing the new one
        Wearable.getDataClient(context).deleteDataItems(putDataMapRequest.uri)
                // The put waits for the delete to complete, so the delete cannot remove it.
                .continueWithTask { Wearable.getDataClient(context).putDataItem(putDataRequest) }
                .addOnSuccessListener { Log.i(TAG, "DataMap sync successful") }
                .addOnFailureListener { Log.e(TAG, "DataMap sync failed") }
    }

}
