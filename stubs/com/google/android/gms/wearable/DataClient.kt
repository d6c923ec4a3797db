// Stand-in for the Wear OS data layer client (com.google.android.gms.wearable.DataClient): one
// store of data items per process; a put that changes an item is delivered, on the main looper,
// to the added listeners and to the app's WearableListenerService declared in the manifest.
package com.google.android.gms.wearable

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.CopyOnWriteArrayList

class DataClient internal constructor(private val context: Context) {

    interface OnDataChangedListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }

    /**
     * Stores the item under its path. Putting the same data again changes nothing and delivers
     * nothing, as on a device.
     */
    fun putDataItem(request: PutDataRequest): Task<DataItem> {
        val item = DataItem(request.uri, request.data)
        val changed = synchronized(items) {
            val old = items.put(request.uri.path ?: "", item)
            old == null || !old.data.contentEquals(item.data)
        }
        if (changed) {
            deliver(DataEvent(DataEvent.TYPE_CHANGED, item))
        }
        return Tasks.forResult(item)
    }

    /**
     * Removes the item at the uri's path; the task gives the number of items removed.
     */
    fun deleteDataItems(uri: Uri): Task<Int> {
        val removed = synchronized(items) { items.remove(uri.path ?: "") }
        return Tasks.forResult(if (removed == null) 0 else 1)
    }

    fun addListener(listener: OnDataChangedListener): Task<Void> {
        listeners.addIfAbsent(listener)
        return Tasks.forResult<Void>(null)
    }

    fun removeListener(listener: OnDataChangedListener): Task<Boolean> {
        return Tasks.forResult(listeners.remove(listener))
    }

    private fun deliver(event: DataEvent) {
        Handler(Looper.getMainLooper()).post {
            for (listener in listeners) {
                val buffer = DataEventBuffer(listOf(event))
                listener.onDataChanged(buffer)
                buffer.release()
            }
            for (serviceClass in listenerServices()) {
                runService(serviceClass, event)
            }
        }
    }

    /**
     * The app's services, as its manifest declares them, that are WearableListenerService
     * subclasses.
     */
    private fun listenerServices(): List<Class<out WearableListenerService>> {
        val services = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_SERVICES).services ?: return emptyList()
        val loader = WearableListenerService::class.java.classLoader
        return services.mapNotNull {
            try {
                Class.forName(it.name, false, loader).asSubclass(WearableListenerService::class.java)
            } catch (e: ClassNotFoundException) {
                null
            } catch (e: ClassCastException) {
                null
            }
        }
    }

    /**
     * Creates the service as the system does for one event: instance, base context, onCreate,
     * the call, onDestroy.
     */
    private fun runService(serviceClass: Class<out WearableListenerService>, event: DataEvent) {
        val service = serviceClass.getDeclaredConstructor().newInstance()
        service.attachContext(context)
        service.onCreate()
        val buffer = DataEventBuffer(listOf(event))
        try {
            service.onDataChanged(buffer)
        } finally {
            buffer.release()
            service.onDestroy()
        }
    }

    companion object {
        private val items = LinkedHashMap<String, DataItem>()
        private val listeners = CopyOnWriteArrayList<OnDataChangedListener>()
    }
}
