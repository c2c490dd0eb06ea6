/*
 * Defines six stateless editor actions for object effect timelines, each passing a theme icon
 * attribute, a name string and a category up to TimelineEffectEditorAction. Every subclass
 * implements Parcelable the same way: it writes one marker int, and its nested Creator reads that
 * int back and builds a fresh instance. The static CREATOR field on each companion is what lets
 * Android rebuild the right subclass from a Parcel.
 */
package com.fenriro.sdk.veui.data.`object`

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction

/**
 * Subclasses choose only icon, name and category: Delete, Edit and Style use category 2, while
 * AddText, AddSticker and NewCaptions use category 1.
 */
sealed class ObjectEffectTimelineEditorAction(
    @AttrRes iconAttrResId: Int,
    @StringRes nameResId: Int,
    category: Int
) : TimelineEffectEditorAction(iconAttrResId, nameResId, category) {

    /**
     * Holds no state, so parceling only needs to round-trip a single marker.
     */
    class Delete : ObjectEffectTimelineEditorAction(
        iconAttrResId = R.attr.object_editor_icon_delete,
        nameResId = R.string.action_delete,
        category = 2
    ) {

        /**
         * No file descriptors are written, so the contents flag is 0.
         */
        override fun describeContents(): Int = 0

        /**
         * Writes the marker int 1; the matching Creator must read exactly one int back so later
         * values in the same Parcel stay aligned.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<Delete> {
            override fun createFromParcel(parcel: Parcel): Delete {
                // The marker is read and discarded without checking its value, and a new Delete is
                // returned.
                parcel.readInt()
                return Delete()
            }

            /**
             * Returns an array of the requested size filled with nulls, as Parcelable.Creator
             * expects for typed arrays.
             */
            override fun newArray(size: Int): Array<Delete?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Delete> = Creator()
        }
    }

    /**
     * Uses the same one-int parcel scheme as Delete, with the edit icon and category 2.
     */
    class Edit : ObjectEffectTimelineEditorAction(
        iconAttrResId = R.attr.object_editor_icon_edit,
        nameResId = R.string.action_edit,
        category = 2
    ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // The marker is identical in every sibling, so the Creator chosen on reading, not the
            // int, decides the restored type.
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<Edit> {
            override fun createFromParcel(parcel: Parcel): Edit {
                parcel.readInt()
                return Edit()
            }

            override fun newArray(size: Int): Array<Edit?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Edit> = Creator()
        }
    }

    /**
     * Belongs to category 1 alongside AddSticker and NewCaptions.
     */
    class AddText : ObjectEffectTimelineEditorAction(
        iconAttrResId = R.attr.object_editor_icon_text,
        nameResId = R.string.action_add_text_effect,
        category = 1
    ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<AddText> {
            override fun createFromParcel(parcel: Parcel): AddText {
                parcel.readInt()
                // Returns a new instance on each read rather than a shared one.
                return AddText()
            }

            override fun newArray(size: Int): Array<AddText?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<AddText> = Creator()
        }
    }

    /**
     * Uses the sticker icon with the same marker write and read as the other actions.
     */
    class AddSticker : ObjectEffectTimelineEditorAction(
        iconAttrResId = R.attr.object_editor_icon_sticker,
        nameResId = R.string.action_add_sticker_effect,
        category = 1
    ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<AddSticker> {
            override fun createFromParcel(parcel: Parcel): AddSticker {
                parcel.readInt()
                return AddSticker()
            }

            override fun newArray(size: Int): Array<AddSticker?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<AddSticker> = Creator()
        }
    }
    /**
     * Shares category 2 with Delete and Edit.
     */
    class Style : ObjectEffectTimelineEditorAction(
        iconAttrResId = R.attr.object_editor_icon_style,
        nameResId = R.string.action_style,
        category = 2
    ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<Style> {
            override fun createFromParcel(parcel: Parcel): Style {
                parcel.readInt()
                return Style()
            }

            override fun newArray(size: Int): Array<Style?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Style> = Creator()
        }
    }

    /**
     * Pairs the recreate captions icon with the captions name string in category 1.
     */
    class NewCaptions : ObjectEffectTimelineEditorAction(
        iconAttrResId = R.attr.object_editor_icon_recreate_captions,
        nameResId = R.string.action_captions,
        category = 1
    ) {

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        class Creator : Parcelable.Creator<NewCaptions> {
            override fun createFromParcel(parcel: Parcel): NewCaptions {
                parcel.readInt()
                return NewCaptions()
            }

            override fun newArray(size: Int): Array<NewCaptions?> = arrayOfNulls(size)
        }

        @Suppress("unused")
        companion object {

            /**
             * Like the other five CREATOR fields, this one must stay static and named CREATOR for
             * Android to restore NewCaptions from a Parcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<NewCaptions> = Creator()
        }
    }
}
