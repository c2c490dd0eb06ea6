package com.fenriro.sdk.cameraui.domain

/**
 * Not enough storage left to add a photo clip.
 */
class TakePhotoNoSpaceException : Exception()
