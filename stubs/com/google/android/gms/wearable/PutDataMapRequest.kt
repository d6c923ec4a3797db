// Stand-in for the Wear OS data layer's PutDataMapRequest (com.google.android.gms.wearable).
package com.google.android.gms.wearable

import android.net.Uri

class PutDataMapRequest private constructor(val uri: Uri) {
    val dataMap = DataMap()

    fun asPutDataRequest() = PutDataRequest(uri, dataMap.toByteArray())

    companion object {
        // Any path is accepted; the real create requires a leading slash.
        fun create(path: String): PutDataMapRequest {
            return PutDataMapRequest(Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).path(path).build())
        }
    }
}
