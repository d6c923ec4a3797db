/*
 * Turns each incoming push message into a system notification and logs new tokens without storing
 * them. The message's "url" data entry becomes "" when missing. The notification block's title
 * falls back to the app name, and its body falls back to "". The channel is created before the
 * notification is built, because the builder always targets the "new_watchface" channel.
 */
package com.melmenia.primarypremium.firebase

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melmenia.primarypremium.R

class FCMService : FirebaseMessagingService() {

    val TAG = "FirebaseMessagingService"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "message received")

        Log.d(TAG, "Message data payload:" + remoteMessage.data)
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "Message data payload: " + remoteMessage.data)
        // The url is made non-null here because getSyncNotification takes a non-null String.
        var url = remoteMessage.data["url"]
        var title: String = ""
        var msg: String = ""
        if (url == null) {
            url = ""
        }

        // For data-only messages this block is skipped, so title and msg both stay "" rather than
        // taking the app-name fallback.
        if (remoteMessage.notification != null) {

            if (remoteMessage.notification!!.title != null) {
                title = remoteMessage.notification!!.title!!
            } else {
                title = getString(R.string.app_name)
            }
            if (remoteMessage.notification!!.body != null) {
                msg = remoteMessage.notification!!.body!!
            } else {
                msg = ""
            }


            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body)
        }
        val helper = NotificationHelper(this)
        helper.createChannels()
        // The fixed id 1 is non-zero, so push uses it as is, and each new message replaces the
        // previous notification.
        helper.push(1, helper.getSyncNotification(title, msg, url))


    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New token : $token")
    }

}
