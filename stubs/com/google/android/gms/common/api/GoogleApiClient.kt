// Stand-in for Google Play services' GoogleApiClient (the old client API): the stand-in host is always
// present, so connect() reports connected through the callbacks on the main looper.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(builder: Builder) {

    private val connectionCallbacks = builder.connectionCallbacks.toList()

    @Volatile
    var isConnected = false
        private set

    fun connect() {
        Handler(Looper.getMainLooper()).post {
            isConnected = true
            connectionCallbacks.forEach { it.onConnected(null) }
        }
    }

    interface ConnectionCallbacks {
        fun onConnected(connectionHint: Bundle?)

        fun onConnectionSuspended(cause: Int)
    }

    fun interface OnConnectionFailedListener {
        fun onConnectionFailed(result: ConnectionResult)
    }

    class Builder(context: Context) {
        internal val connectionCallbacks = mutableListOf<ConnectionCallbacks>()

        /** The stand-in host offers every API and grants every scope, so these only chain. */
        fun addApi(api: Api): Builder = this

        fun addScope(scope: Scope): Builder = this

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder = apply { connectionCallbacks.add(callbacks) }

        /** The stand-in host never fails a connection, so the listener is never called. */
        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder = this

        /** The stand-in host has one account. */
        fun useDefaultAccount(): Builder = this

        fun build(): GoogleApiClient = GoogleApiClient(this)
    }
}
