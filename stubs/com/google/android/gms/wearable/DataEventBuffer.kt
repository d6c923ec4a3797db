// Stand-in for the Wear OS data layer's DataEventBuffer (com.google.android.gms.wearable).
package com.google.android.gms.wearable

class DataEventBuffer(events: List<DataEvent>) : Iterable<DataEvent> {
    private val events = ArrayList(events)

    override fun iterator(): Iterator<DataEvent> = events.iterator()

    fun release() {
        events.clear()
    }
}
