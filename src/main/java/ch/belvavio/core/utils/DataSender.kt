/*
 * Sends a DataMap to the Wear data layer on its own thread: run logs the path and map, then
 * replaces the data item at that path. The request is built first, the existing item at its URI is
 * deleted, and the put is chained after the delete; the listeners only log the outcome.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * run is the thread body, so start executes it on a new thread, while calling run directly
 * executes it on the caller's thread.
 */
class DataSender(private var path: String, private var dataMap: DataMap, private val context: Context) : Thread() {
    val TAG: String = javaClass.simpleName

    override fun run() {
        Log.e(TAG, "sending data... $dataMap")
        Log.e(TAG, "sending using path... $path")

        sendDataMap(path, dataMap)
    }

    private fun sendDataMap(path: String, dataMap: DataMap) {
        var putDataMapRequest = PutDataMapRequest.create(path)
        putDataMapRequest.dataMap.putAll(dataMap)

        val putDataRequest = putDataMapRequest.asPutDataRequest()

        // remove the existing item before putting the new one; the put waits for the delete, so
        // the delete cannot remove it. The outcome is only logged.
        Wearable.getDataClient(context).deleteDataItems(putDataMapRequest.uri)
            .continueWithTask { Wearable.getDataClient(context).putDataItem(putDataRequest) }.addOnSuccessListener(object : OnSuccessListener<DataItem?> {
            override fun onSuccess(dataItem: DataItem?) {
                Log.i(TAG, "DataMap sync successful")
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                Log.e(TAG, "DataMap sync failed")
            }
        })
    }
}
