// Stand-in for the Wear OS support library's WearableActivity: an Activity that may stay on in ambient
// mode. The stand-in host has no ambient mode for activities, so the request is only recorded.
package android.support.wearable.activity

import android.app.Activity

open class WearableActivity : Activity() {

    private var ambientEnabled = false

    fun setAmbientEnabled() {
        ambientEnabled = true
    }
}
