// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service whose callbacks the
// host calls when a message or a new registration token arrives (no push server here).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }
}
