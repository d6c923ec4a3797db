// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions are recorded in
// memory (no push server here) and each returned Task completes successfully at once.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    private val subscribed = LinkedHashSet<String>()

    val topics: Set<String>
        get() = synchronized(this) { LinkedHashSet(subscribed) }

    fun subscribeToTopic(topic: String): Task<Void> {
        synchronized(this) { subscribed.add(topic) }
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
