/*
 * Reads the active network from the system ConnectivityManager to tell whether a connection is
 * available and whether it is Wi-Fi, cellular or none. From API 23 both checks go by the active
 * network's capabilities; on older releases they go by NetworkInfo. A missing manager or no active
 * network gives false or None.
 */
package ch.belvavio.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

object NetworkUtil {
    enum class NetworkType {Wifi, Cellular, None}

    fun isNetworkAvailable(context: Context): Boolean {
        val cm  = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // run is inline, so the returns inside it leave isNetworkAvailable itself; a null
            // manager or null capabilities falls through to the false below.
            cm?.run {
                cm.getNetworkCapabilities(cm.activeNetwork)?.run {
                    when {
                        // Only Wi-Fi and cellular transports count, so an active network with
                        // neither transport reports false.
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> return true
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> return true
                        else -> return false
                    }
                }
            }
            return false
        }
        else {
            val activeNetworkInfo: NetworkInfo? = cm?.activeNetworkInfo
            return activeNetworkInfo != null && activeNetworkInfo.isConnected
        }
    }

    fun getConnectionType(context: Context): NetworkType {
        var result = NetworkType.None
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cm?.run {
                cm.getNetworkCapabilities(cm.activeNetwork)?.run {
                    when {
                        // Wi-Fi is tested first, so a network with both transports reports Wifi.
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> result = NetworkType.Wifi
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> result = NetworkType.Cellular
                    }
                }
            }
        }
        else {
            cm?.run {
                cm.activeNetworkInfo?.run {
                    when (type) {
                        ConnectivityManager.TYPE_WIFI -> result = NetworkType.Wifi
                        ConnectivityManager.TYPE_MOBILE -> result = NetworkType.Cellular
                    }
                }
            }
        }
        return result
    }
}
