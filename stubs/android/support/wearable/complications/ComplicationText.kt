// Stand-in for the Wear OS support library's ComplicationText: the text a complication shows.
package android.support.wearable.complications

import android.content.Context

class ComplicationText private constructor(private val text: CharSequence) {

    fun getText(context: Context, dateTimeMillis: Long): CharSequence = text

    companion object {
        @JvmStatic
        fun plainText(text: CharSequence): ComplicationText = ComplicationText(text)
    }
}
