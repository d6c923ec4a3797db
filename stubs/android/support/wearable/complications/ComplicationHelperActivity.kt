// Stand-in for the Wear OS support library's ComplicationHelperActivity: the host's provider chooser
// and complication permission screens. They finish at once with their result.
package android.support.wearable.complications

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Bundle

class ComplicationHelperActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == ACTION_CHOOSE_PROVIDER) {
            chooseProvider()
        } else {
            // The stand-in host has no complication permission to withhold: it is granted.
            setResult(RESULT_OK)
        }
        finish()
    }

    /** Picks the host's provider for the first type the face supports and records the choice. */
    private fun chooseProvider() {
        val watchFace = intent.getParcelableExtra(EXTRA_WATCH_FACE, ComponentName::class.java)
        val id = intent.getIntExtra(EXTRA_COMPLICATION_ID, -1)
        val types = intent.getIntArrayExtra(EXTRA_SUPPORTED_TYPES) ?: IntArray(0)
        if (watchFace == null || types.isEmpty()) {
            setResult(RESULT_CANCELED)
            return
        }
        val info = ComplicationProviderInfo(
            PROVIDER_NAME,
            Icon.createWithResource(this, android.R.drawable.ic_menu_info_details),
            types[0]
        )
        ProviderInfoRetriever.chosenProviders[ProviderInfoRetriever.key(watchFace, id)] = info
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PROVIDER_INFO, info))
    }

    companion object {
        private const val ACTION_CHOOSE_PROVIDER = "android.support.wearable.complications.ACTION_CHOOSE_PROVIDER"
        private const val ACTION_REQUEST_PERMISSION = "android.support.wearable.complications.ACTION_REQUEST_PERMISSION"
        private const val EXTRA_WATCH_FACE = "android.support.wearable.complications.EXTRA_WATCH_FACE_COMPONENT_NAME"
        private const val EXTRA_COMPLICATION_ID = "android.support.wearable.complications.EXTRA_COMPLICATION_ID"
        private const val EXTRA_SUPPORTED_TYPES = "android.support.wearable.complications.EXTRA_SUPPORTED_TYPES"
        private const val EXTRA_PROVIDER_INFO = "android.support.wearable.complications.EXTRA_PROVIDER_INFO"
        private const val PROVIDER_NAME = "Host provider"

        @JvmStatic
        fun createProviderChooserHelperIntent(
            context: Context,
            watchFace: ComponentName,
            watchFaceComplicationId: Int,
            vararg supportedTypes: Int
        ): Intent = Intent(context, ComplicationHelperActivity::class.java)
            .setAction(ACTION_CHOOSE_PROVIDER)
            .putExtra(EXTRA_WATCH_FACE, watchFace)
            .putExtra(EXTRA_COMPLICATION_ID, watchFaceComplicationId)
            .putExtra(EXTRA_SUPPORTED_TYPES, supportedTypes)

        /** Started from the watch face service too, so it opens in a new task. */
        @JvmStatic
        fun createPermissionRequestHelperIntent(context: Context, watchFace: ComponentName): Intent =
            Intent(context, ComplicationHelperActivity::class.java)
                .setAction(ACTION_REQUEST_PERMISSION)
                .putExtra(EXTRA_WATCH_FACE, watchFace)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
