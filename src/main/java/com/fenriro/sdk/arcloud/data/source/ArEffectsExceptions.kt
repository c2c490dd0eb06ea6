package com.fenriro.sdk.arcloud.data.source

class EffectNotFoundException : Exception()

class NotEnoughDiskSpaceException : Exception()

/** The server answered 400..415 for the mask. */
class MaskNotFoundException(val code: Int) : Exception("Mask not found: HTTP $code")

/** The server answered 500..505. */
class EffectsServerException(val code: Int) : Exception("Effects server error: HTTP $code")
