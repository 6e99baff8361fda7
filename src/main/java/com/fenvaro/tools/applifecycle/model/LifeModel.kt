package com.fenvaro.tools.applifecycle.model

import android.os.Parcel
import android.os.Parcelable

data class LifeModel(
    //The position where the process resides in the system
    var position: Int = -1,

    //Name of the process
    var processName: String = "",

    //Is at the forefront
    var isCheckForeground: Boolean = false,

    //Current number of pages with no destroy under this process
    var activityCount: Int = -1
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in createFromParcel; changing one side shifts every
     * later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(position)
        dest.writeString(processName)
        dest.writeInt(if (isCheckForeground) 1 else 0)
        dest.writeInt(activityCount)
    }

    class Creator : Parcelable.Creator<LifeModel> {
        override fun createFromParcel(parcel: Parcel): LifeModel {
            // The !! holds because writeToParcel never writes a null processName.
            return LifeModel(parcel.readInt(), parcel.readString()!!, parcel.readInt() != 0, parcel.readInt())
        }

        override fun newArray(size: Int): Array<LifeModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * Parcelable lookup needs CREATOR as a static field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LifeModel> = Creator()
    }
}
