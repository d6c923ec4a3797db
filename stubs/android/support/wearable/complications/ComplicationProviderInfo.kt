// Stand-in for the Wear OS support library's ComplicationProviderInfo: the provider chosen for a
// complication, as the chooser returns it.
package android.support.wearable.complications

import android.graphics.drawable.Icon
import android.os.Parcel
import android.os.Parcelable

/**
 * This stub carries no app name, unlike the support library's class, which also holds the name of
 * the app that supplies the provider.
 */
class ComplicationProviderInfo(
    val providerName: String?,
    val providerIcon: Icon?,
    val complicationType: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(providerName)
        dest.writeParcelable(providerIcon, flags)
        dest.writeInt(complicationType)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ComplicationProviderInfo> {
            override fun createFromParcel(source: Parcel) = ComplicationProviderInfo(
                source.readString(),
                source.readParcelable(Icon::class.java.classLoader, Icon::class.java),
                source.readInt()
            )

            override fun newArray(size: Int) = arrayOfNulls<ComplicationProviderInfo>(size)
        }
    }
}
