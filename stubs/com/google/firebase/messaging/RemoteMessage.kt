// Stand-in for Firebase Cloud Messaging's RemoteMessage: one pushed message, made by whoever
// delivers it (here the host or a test) with its data, sender and optional notification block.
package com.google.firebase.messaging

class RemoteMessage(
    data: Map<String, String> = emptyMap(),
    val from: String? = null,
    val notification: Notification? = null
) {
    val data: Map<String, String> = HashMap(data)

    class Notification(val title: String?, val body: String?)
}
