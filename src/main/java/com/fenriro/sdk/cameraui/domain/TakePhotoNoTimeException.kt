package com.fenriro.sdk.cameraui.domain

/**
 * Not enough recording time left to add a photo clip or another recording.
 */
class TakePhotoNoTimeException : Exception()
