// Stand-in for the Wear OS data layer's PutDataRequest (com.google.android.gms.wearable).
package com.google.android.gms.wearable

import android.net.Uri

class PutDataRequest internal constructor(val uri: Uri, val data: ByteArray) {
    companion object {
        const val WEAR_URI_SCHEME = "wear"
    }
}
