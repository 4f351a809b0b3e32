/*
 * Holds a return code and message, and lets Android pass the object between components by writing
 * both fields to a Parcel and reading them back.
 */
package com.mivovel.hospital.models.receive

import android.os.Parcel
import android.os.Parcelable

open class M_Result(val return_code : String, val return_message : String): Parcelable {

    constructor(parcel: Parcel) : this(
        return_code = "" + parcel.readString(),
        return_message = "" + parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Fields must be written in the same order the Parcel constructor reads them back.
        parcel.writeString(return_code)
        parcel.writeString(return_message)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<M_Result> {
        override fun createFromParcel(parcel: Parcel): M_Result {
            return M_Result(parcel)
        }

        override fun newArray(size: Int): Array<M_Result?> {
            return arrayOfNulls(size)
        }
    }
}
