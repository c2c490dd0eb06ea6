/*
 * Defines the three blur editor actions a timeline can offer: adding a circle blur, adding a
 * square blur and deleting one. Each passes an icon attribute, a name string and a category to
 * TimelineEffectEditorAction. Both add actions share category 1, and delete uses 2. None holds
 * state of its own, so each Parcelable implementation writes one marker int and builds a fresh
 * instance when it is read back.
 */
package com.fenriro.sdk.veui.data.blur

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction

/**
 * Sealed, so the three nested classes are the only blur actions, and a when over them needs no
 * else branch.
 */
sealed class BlurEffectTimelineEditorAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(
    iconAttrResId,
    nameResId,
    category,
) {
    class AddCircle() : BlurEffectTimelineEditorAction(
        iconAttrResId = R.attr.blur_editor_icon_circle,
        nameResId = R.string.action_add_blur_effect_circle,
        category = 1,
    ), Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes only a fixed marker int; the instance has no fields, so nothing else needs to
            // survive parcelling.
            out.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<AddCircle> {
            override fun createFromParcel(parcel: Parcel): AddCircle {
                // Consumes the marker int so the parcel's read position stays aligned with what
                // writeToParcel wrote; the value itself is ignored.
                parcel.readInt()
                return AddCircle()
            }

            override fun newArray(size: Int): Array<AddCircle?> {
                return arrayOfNulls(size)
            }
        }
    }

    class AddSquare() : BlurEffectTimelineEditorAction(
        iconAttrResId = R.attr.blur_editor_icon_square,
        nameResId = R.string.action_add_blur_effect_square,
        category = 1,
    ), Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<AddSquare> {
            override fun createFromParcel(parcel: Parcel): AddSquare {
                parcel.readInt()
                return AddSquare()
            }

            override fun newArray(size: Int): Array<AddSquare?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Delete() : BlurEffectTimelineEditorAction(
        iconAttrResId = R.attr.blur_editor_icon_delete,
        nameResId = R.string.action_delete,
        category = 2,
    ), Parcelable {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<Delete> {
            override fun createFromParcel(parcel: Parcel): Delete {
                parcel.readInt()
                return Delete()
            }

            override fun newArray(size: Int): Array<Delete?> {
                return arrayOfNulls(size)
            }
        }
    }
}
