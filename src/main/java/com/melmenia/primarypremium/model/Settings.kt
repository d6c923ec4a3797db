/*
 * Parcelable list-item model holding a title, image id, string value and eligibility flag.
 * writeToParcel and the Parcel constructor must handle fields in the same order (title, imageId,
 * value, eligibleToUse), since a Parcel is read back in sequence. CREATOR rebuilds instances
 * through that constructor. subTitle is not part of the parcel.
 */
package com.melmenia.primarypremium.model

import android.os.Parcel
import android.os.Parcelable

class Settings() : Parcelable {
    var title: String? = null
    var imageId: Int = 0
    var value: String? = null
    var subTitle: String? = null
        private set
    var eligibleToUse = true

    /**
     * isPremium is stored as eligibleToUse; the no-arg constructor leaves it true.
     */
    constructor(title: String, imageId: Int, value: String, isPremium: Boolean) : this() {
        this.title = title
        this.imageId = imageId
        this.value = value
        this.eligibleToUse = isPremium
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        imageId = parcel.readInt()
        value = parcel.readString()
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        eligibleToUse = parcel.readByte() != 0.toByte()
    }

    override fun toString(): String {
        return "Settings{" +
                "title='" + title + '\'' +
                ", imageId=" + imageId +
                ", value='" + value + '\'' +
                ", eligibleToUse=" + eligibleToUse +
                '}'
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(imageId)
        parcel.writeString(value)
        parcel.writeByte(if (eligibleToUse) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks for when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel): Settings {
            return Settings(parcel)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }
}
