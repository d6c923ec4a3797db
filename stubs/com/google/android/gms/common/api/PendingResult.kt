// Stand-in for Google Play services' PendingResult: a result of the old client API, handed to its
// callback on the main thread.
package com.google.android.gms.common.api

import android.os.Handler
import android.os.Looper

class PendingResult<R : Result>(private val result: R) {

    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(result) }
    }
}
