/*
 * Carries the full and cropped image URIs of a profile picture through a Parcel with a
 * hand-written Parcelable implementation.
 */
package com.fenriro.sdk.cameraui.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

internal data class ProfilePicturesData(
    val fullImageUri: Uri,
    val croppedImageUri: Uri
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(fullImageUri, flags)
        parcel.writeParcelable(croppedImageUri, flags)
    }

    /**
     * Naming the companion CREATOR provides the static field Android looks up when unparcelling
     * this type.
     */
    companion object CREATOR : Parcelable.Creator<ProfilePicturesData> {
        override fun createFromParcel(parcel: Parcel): ProfilePicturesData {
            // Reads both URIs in the order writeToParcel wrote them, full then cropped; a null
            // read throws.
            return ProfilePicturesData(
                parcel.readParcelable(ProfilePicturesData::class.java.classLoader)!!,
                parcel.readParcelable(ProfilePicturesData::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<ProfilePicturesData?> {
            return arrayOfNulls(size)
        }
    }
}
