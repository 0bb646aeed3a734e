/*
 * Carries a talk level with a checked flag, and can be written to and rebuilt from an Android
 * Parcel.
 */
package com.solratro.droidcon.model

import android.os.Parcel
import android.os.Parcelable

class TalksFilter(val talkLevel: String, var isChecked: Boolean) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes: the level string, then the flag as a byte
     * where any nonzero value means checked.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(talkLevel)
        parcel.writeByte(if (isChecked) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TalksFilter> {
        override fun createFromParcel(parcel: Parcel): TalksFilter {
            return TalksFilter(parcel)
        }

        override fun newArray(size: Int): Array<TalksFilter?> {
            return arrayOfNulls(size)
        }
    }

}
