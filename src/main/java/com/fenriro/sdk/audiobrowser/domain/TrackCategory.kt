/*
 * Models a node in a category tree, where each node links to its parent. getParentByType walks up
 * to the nearest node of a given type, starting with the node itself. Parcelling writes the parent
 * chain recursively, and createFromParcel rebuilds it in the same order.
 */
package com.fenriro.sdk.audiobrowser.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

data class TrackCategory(
    val id: Int,
    val title: String,
    val type: Type,
    val imageUri: Uri,
    private val parent: TrackCategory?
): Parcelable {

    val hasParent: Boolean
        get() = parent != null

    /**
     * Only TRACKS categories are leaves; CATEGORY and GROUPS both count as having subcategories.
     */
    val hasSubCategories: Boolean
        get() = type != Type.TRACKS
    enum class Type {
        CATEGORY,
        GROUPS,
        TRACKS
    }

    fun getParentByType(type: Type): TrackCategory? =
        if (this.type == type) this else parent?.getParentByType(type)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(type.name)
        parcel.writeParcelable(imageUri, flags)

        // A 0 ends the chain and a 1 means the parent's fields follow. On reading, each 1 triggers
        // a recursive createFromParcel call, so a chain of depth n holds n nested records.
        if (parent == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parent.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrackCategory> {
        override fun createFromParcel(parcel: Parcel): TrackCategory {
            return TrackCategory(
                parcel.readInt(),
                parcel.readString()!!,
                Type.valueOf(parcel.readString()!!),
                parcel.readParcelable(TrackCategory::class.java.classLoader)!!,
                if (parcel.readInt() == 0) null else createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<TrackCategory?> {
            return arrayOfNulls(size)
        }
    }
}
