/*
 * Reads and writes one watch face configuration DataMap, stored as a single data item on the
 * Wearable data layer under PATH_WITH_FEATURE. A fetch first looks up the local node. It then
 * builds a wear URI with that node's id and requests the item. DataItemResultCallback turns the
 * result into a DataMap and hands it to a FetchConfigDataMapCallback. An overwrite chains a fetch
 * into a put: the fetched map is merged with the new keys and written back as an urgent request.
 * Every result arrives asynchronously through pending results, so none of these methods returns
 * data directly.
 */
package com.melmenia.primarypremium.utility

import android.net.Uri
import android.util.Log
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.wearable.DataApi
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.PutDataRequest
import com.google.android.gms.wearable.Wearable

object ConfigWatchFaceUtil {
    /**
     * Wearable data layer path of the watch face configuration.
     */
    val PATH_WITH_FEATURE: String = path
    /**
     * Requests the configuration [DataMap] from the local node. When the result returns, it is
     * handed to [callback] through [DataItemResultCallback].
     */
    fun fetchConfigDataMap(client: GoogleApiClient, callback: FetchConfigDataMapCallback) {
        // Two asynchronous lookups run in sequence, the node lookup and then the item lookup, so
        // the callback fires only after both have completed.
        Wearable.NodeApi.getLocalNode(client).setResultCallback(
            { getLocalNodeResult ->
                val localNode = getLocalNodeResult.node
                // The node id is the URI authority, so only the item written under this node's id
                // is read, not copies from other nodes.
                val uri =
                    Uri.Builder()
                        .scheme(PutDataRequest.WEAR_URI_SCHEME)
                        .path(PATH_WITH_FEATURE)
                        .authority(localNode.id)
                        .build()
                Wearable.DataApi.getDataItem(client, uri)
                    .setResultCallback(DataItemResultCallback(callback))
            }
        )
    }
    /**
     * Read, merge and write back: keys not named in configKeysToOverwrite keep their current
     * values, and if the fetch status is not a success nothing is written.
     */
    fun overwriteKeysInConfigDataMap(
        googleApiClient: GoogleApiClient,
        configKeysToOverwrite: DataMap,
    ) {
        fetchConfigDataMap(
            googleApiClient,
            object : FetchConfigDataMapCallback {
                override fun onConfigDataMapFetched(currentConfig: DataMap) {
                    val overwrittenConfig = DataMap()
                    // The order of the two putAll calls decides which value wins, because the
                    // second overwrites shared keys. For example, current {A=1, B=2} merged with
                    // {B=3} gives {A=1, B=3}.
                    overwrittenConfig.putAll(currentConfig)
                    overwrittenConfig.putAll(configKeysToOverwrite)
                    putConfigDataItem(googleApiClient, overwrittenConfig)
                }
            },
        )
    }
    /**
     * Puts [newConfig] as the configuration [DataItem], replacing the current one.
     */
    fun putConfigDataItem(googleApiClient: GoogleApiClient, newConfig: DataMap) {
        val putDataMapRequest = PutDataMapRequest.create(PATH_WITH_FEATURE)
        // An urgent request is sent to connected nodes without the data layer's usual batching
        // delay.
        putDataMapRequest.setUrgent()
        val configToPut: DataMap = putDataMapRequest.dataMap
        // The whole new map is copied into the request's own map, so the stored item holds exactly
        // these keys and nothing from the previous version.
        configToPut.putAll(newConfig)
        val putDataRequest: PutDataRequest = putDataMapRequest.asPutDataRequest()
        val pendingResult: PendingResult<DataApi.DataItemResult> =
            Wearable.DataApi.putDataItem(googleApiClient, putDataRequest)
        // The outcome is only logged, and only when debug logging is enabled for TAG, so callers
        // get no signal of success or failure.
        pendingResult.setResultCallback { dataItemResult ->
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "putDataItem result status: " + dataItemResult.status)
            }
        }
    }
    interface FetchConfigDataMapCallback {
        /** Callback invoked with the current config [DataMap].  */
        fun onConfigDataMapFetched(config: DataMap)
    }
    /**
     * Adapts a data item result to FetchConfigDataMapCallback: on a failed status the callback is
     * never invoked, and on success it always receives a map.
     */
    private class DataItemResultCallback(private val mCallback: FetchConfigDataMapCallback) :
        ResultCallback<DataApi.DataItemResult> {
        override fun onResult(dataItemResult: DataApi.DataItemResult) {
            if (dataItemResult.status.isSuccess) {
                if (dataItemResult.dataItem != null) {
                    val dataItem: DataItem = dataItemResult.dataItem
                    val dataMapItem = DataMapItem.fromDataItem(dataItem)
                    val config: DataMap = dataMapItem.dataMap
                    mCallback.onConfigDataMapFetched(config)
                } else {
                    // A successful lookup with no stored item yields an empty DataMap, so callers
                    // treat "not yet saved" as a configuration with no keys.
                    mCallback.onConfigDataMapFetched(DataMap())
                }
            }
        }
    }
    /** Key of the widget id in the config data map.  */
    val KEY_WIDGET_ID = "WIDGET_ID"
    private val TAG = "ConfigWatchFaceUtil"
}
