// Stand-in for the Wear OS support library's ComplicationData: what a provider sends for a complication.
package android.support.wearable.complications

import android.app.PendingIntent

class ComplicationData private constructor(builder: Builder) {

    val type: Int = builder.type
    val shortText: ComplicationText? = builder.shortText
    val tapAction: PendingIntent? = builder.tapAction
    private val startTime: Long = builder.startTime
    private val endTime: Long = builder.endTime

    /** True when the time lies in the data's validity window (unbounded unless set). */
    fun isActive(dateTimeMillis: Long): Boolean = dateTimeMillis in startTime..endTime

    class Builder(internal val type: Int) {
        internal var shortText: ComplicationText? = null
        internal var tapAction: PendingIntent? = null
        internal var startTime = 0L
        internal var endTime = Long.MAX_VALUE

        fun setShortText(shortText: ComplicationText?): Builder = apply { this.shortText = shortText }

        fun setTapAction(tapAction: PendingIntent?): Builder = apply { this.tapAction = tapAction }

        fun setStartDateTimeMillis(startTime: Long): Builder = apply { this.startTime = startTime }

        fun setEndDateTimeMillis(endTime: Long): Builder = apply { this.endTime = endTime }

        /**
         * build() here checks nothing, so a TYPE_SHORT_TEXT data without short text is still
         * built, unlike the Wear support library, whose build() throws IllegalStateException when
         * a field that the type requires is missing.
         */
        fun build(): ComplicationData = ComplicationData(this)
    }

    companion object {
        const val TYPE_NOT_CONFIGURED = 1
        const val TYPE_EMPTY = 2
        const val TYPE_SHORT_TEXT = 3
        const val TYPE_RANGED_VALUE = 5
        const val TYPE_ICON = 6
        const val TYPE_SMALL_IMAGE = 7
        const val TYPE_NO_PERMISSION = 9
        const val TYPE_NO_DATA = 10
    }
}
