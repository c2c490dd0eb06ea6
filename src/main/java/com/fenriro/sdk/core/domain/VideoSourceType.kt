/*
 * Lists where a video came from; fromName matches an exact, case-sensitive constant name and
 * returns null otherwise.
 */
package com.fenriro.sdk.core.domain

enum class VideoSourceType {
    CAMERA, GALLERY, SLIDESHOW, CAMERA_SLIDESHOW, PIP;

    companion object {
        fun fromName(name: String): VideoSourceType? = when (name) {
            CAMERA.name -> CAMERA
            GALLERY.name -> GALLERY
            SLIDESHOW.name -> SLIDESHOW
            CAMERA_SLIDESHOW.name -> CAMERA_SLIDESHOW
            PIP.name -> PIP
            else -> null
        }
    }
}
