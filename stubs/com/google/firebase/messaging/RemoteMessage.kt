// Stand-in for Firebase Cloud Messaging's RemoteMessage: one pushed message, made by whoever
// delivers it (here the host or a test) with its data, sender and optional notification block.
package com.google.firebase.messaging

class RemoteMessage(
    data: Map<String, String> = emptyMap(),
    val from: String? = null,
    val notification: Notification? = null
) {
    // Callers read the payload both as `data` and as `getData()`.
    val data: Map<String, String> = HashMap(data)
        @JvmName("dataMap") get

    fun getData(): Map<String, String> = data

    class Notification(val title: String?, val body: String?)
}
