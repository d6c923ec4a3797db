// Part of the RxPermissions stand-in: a headless fragment that asks the system for permissions
// with requestPermissions and hands each answer to the callback of its request.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

class RxPermissionsFragment : Fragment() {
    private val waiting = ArrayList<Pair<Array<String>, (Boolean) -> Unit>>()
    private val asked = HashMap<Int, (Boolean) -> Unit>()
    private var nextRequestCode = 1

    /** Asks now if the fragment is already created, otherwise once it is. */
    fun request(permissions: Array<String>, callback: (Boolean) -> Unit) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            ask(permissions, callback)
        } else {
            waiting.add(permissions to callback)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pending = ArrayList(waiting)
        waiting.clear()
        pending.forEach { (permissions, callback) -> ask(permissions, callback) }
    }

    private fun ask(permissions: Array<String>, callback: (Boolean) -> Unit) {
        val requestCode = nextRequestCode++
        asked[requestCode] = callback
        requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callback = asked.remove(requestCode) ?: return
        callback(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}
