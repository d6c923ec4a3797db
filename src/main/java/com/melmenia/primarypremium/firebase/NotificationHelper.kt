/*
 * Wraps the system NotificationManager to register the "new_watchface" channel on Android O and
 * later, build notifications that open ActivityConfig with a url extra, and post or cancel them by
 * id. createChannels must run before posting, because every notification built here targets that
 * channel id. On O and later, a notification on an unregistered channel is not shown.
 */
package com.melmenia.primarypremium.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.melmenia.primarypremium.config.activitiy.ActivityConfig
import java.util.Random

class NotificationHelper(private val appContext: Context) {

    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The existence check keeps repeated calls, one per received message, from recreating
            // the channel.
            if (!isChannelExist("new_watchface")) {
                val channel = NotificationChannel("new_watchface",
                    "new_watchface", NotificationManager.IMPORTANCE_DEFAULT)
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    fun getSyncNotification(title: String, msg: String, url: String): Notification {
        val builder =
            NotificationCompat.Builder(appContext, "new_watchface")
        val resultIntent = Intent(appContext, ActivityConfig::class.java)
        resultIntent.putExtra("url", url)
        // All notifications share request code notificationId (854) with FLAG_UPDATE_CURRENT.
        // Building a new one therefore updates the extras of the existing pending intent, so
        // tapping any earlier notification opens ActivityConfig with the latest url.
        val stackBuilder = TaskStackBuilder.create(appContext)

        var resultPendingIntent: PendingIntent? = null
        if (stackBuilder != null) {
            // The back stack is built from ActivityConfig's declared parent chain, so pressing
            // back from it leads to that parent rather than leaving the app.
            stackBuilder.addNextIntentWithParentStack(resultIntent)
            resultPendingIntent = stackBuilder.getPendingIntent(
                notificationId,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }


        Log.i("NotificationHelper", "title: " + title)
        Log.i("NotificationHelper", "msg: " + msg)
        Log.i("NotificationHelper", "url: " + url)

        // Priority, sound and vibration take effect only below Android O; on O and later the
        // channel's IMPORTANCE_DEFAULT governs. The vibrate pattern alternates wait and vibrate
        // durations in milliseconds, starting with a 1000 ms wait.
        builder.setContentTitle(title)
            .setContentText(msg)
            .setSmallIcon(android.R.drawable.ic_notification_overlay)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_HIGH)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setContentIntent(resultPendingIntent)
            .setAutoCancel(true)
        return builder.build()
    }


    /**
     * An id of 0 is replaced by a random value from 0 to 999, which may repeat an earlier id; any
     * other id, such as 1, is used as given, so it replaces a notification already shown with that
     * id.
     */
    fun push(id: Int, notification: Notification) {
        var tid = id
        if (tid == 0) {
            tid = Math.abs(Random().nextInt(1000))
        }
        notificationManager.notify(tid, notification)
    }

    fun cancel(notificationId: Int) {
        notificationManager.cancel(notificationId)
    }

    /**
     * Any exception counts as "not existing", so createChannels then tries to create the channel.
     * This is only called behind the Android O check.
     */
    private fun isChannelExist(channelId: String): Boolean {
        return try {
            notificationManager.getNotificationChannel(channelId) != null
        } catch (ignore: Exception) {
            false
        }
    }

    companion object {
        /**
         * Used as the pending intent request code, not as the id passed to notify.
         */
        const val notificationId = 854
    }

}
