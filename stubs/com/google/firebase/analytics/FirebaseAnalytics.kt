// Stand-in for Firebase Analytics (Google's servers are not reachable here): one instance per
// process that records the events and user properties it is given, in order, in memory.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {
    class LoggedEvent(val name: String, val params: Bundle?)

    private val loggedEvents = ArrayList<LoggedEvent>()
    private val properties = LinkedHashMap<String, String?>()

    val events: List<LoggedEvent>
        get() = synchronized(this) { ArrayList(loggedEvents) }

    val userProperties: Map<String, String?>
        get() = synchronized(this) { LinkedHashMap(properties) }

    fun logEvent(name: String, params: Bundle?) {
        synchronized(this) { loggedEvents.add(LoggedEvent(name, params?.let { Bundle(it) })) }
    }

    fun setUserProperty(name: String, value: String?) {
        synchronized(this) { properties[name] = value }
    }

    object Param {
        const val ITEM_NAME = "item_name"
    }

    companion object {
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also { instance = it }
    }
}
