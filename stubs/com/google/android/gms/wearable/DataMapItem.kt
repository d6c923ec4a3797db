// Stand-in for the Wear OS data layer's DataMapItem (com.google.android.gms.wearable).
package com.google.android.gms.wearable

import android.net.Uri

class DataMapItem private constructor(val uri: Uri, val dataMap: DataMap) {
    companion object {
        fun fromDataItem(dataItem: DataItem) = DataMapItem(dataItem.uri, DataMap.fromByteArray(dataItem.data))
    }
}
