/*
 * Logs whether a Firebase task finished successfully, under the "Firebase" tag; as a singleton
 * listener it holds no state and can be reused.
 */
package com.melmenia.primarypremium

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal object FirebaseSubscriptionListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (!task.isSuccessful) {
            Log.d("Firebase", "subscription failed")
        } else {
            Log.d("Firebase", "Subscription Successful")
        }
    }
}
