/*
 * Carries a chosen music effect's title, type and content Uri through a Parcel, writing and
 * reading the three fields in the same fixed order.
 */
package com.fenriro.sdk.ve.flow.export

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.veui.domain.effects.MusicEffectType

data class MusicEffectExportData(
    val title: String,
    val type: MusicEffectType,
    val uri: Uri,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(title)
        // The enum is stored by its constant name, so renaming a MusicEffectType constant breaks
        // reading older parcels, because valueOf throws on an unknown name.
        out.writeString(type.name)
        out.writeParcelable(uri, flags)
    }

    class Creator : Parcelable.Creator<MusicEffectExportData> {
        /**
         * Fields are read back in write order, and each !! throws if a null was stored.
         */
        override fun createFromParcel(parcel: Parcel) = MusicEffectExportData(
            title = parcel.readString()!!,
            type = MusicEffectType.valueOf(parcel.readString()!!),
            uri = parcel.readParcelable<Uri>(MusicEffectExportData::class.java.classLoader)!!,
        )

        override fun newArray(size: Int): Array<MusicEffectExportData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusicEffectExportData> = Creator()
    }
}
