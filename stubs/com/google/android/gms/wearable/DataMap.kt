// Stand-in for the Wear OS data layer's DataMap (com.google.android.gms.wearable): a key/value
// map of the types the app puts, turned into bytes for the data item.
package com.google.android.gms.wearable

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class DataMap {
    private val map = LinkedHashMap<String, Any>()

    fun putInt(key: String, value: Int) {
        map[key] = value
    }

    fun putFloat(key: String, value: Float) {
        map[key] = value
    }

    fun putString(key: String, value: String) {
        map[key] = value
    }

    fun putAll(dataMap: DataMap) {
        map.putAll(dataMap.map)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = map[key] as T?

    fun getInt(key: String): Int = map[key] as? Int ?: 0

    fun getFloat(key: String): Float = map[key] as? Float ?: 0f

    /**
     * A missing key throws here; the real map returns null, which the callers' non-null String
     * rejects as well.
     */
    fun getString(key: String): String = map[key] as String

    fun toByteArray(): ByteArray {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(map) }
        return bytes.toByteArray()
    }

    override fun toString() = map.toString()

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromByteArray(bytes: ByteArray): DataMap {
            val dataMap = DataMap()
            ObjectInputStream(ByteArrayInputStream(bytes)).use {
                dataMap.map.putAll(it.readObject() as Map<String, Any>)
            }
            return dataMap
        }
    }
}
