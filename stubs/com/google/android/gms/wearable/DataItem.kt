// Stand-in for the Wear OS data layer's DataItem (com.google.android.gms.wearable).
package com.google.android.gms.wearable

import android.net.Uri

class DataItem(val uri: Uri, val data: ByteArray)
