/*
 * A plain exception type with no message, cause or extra fields.
 */
package com.fenriro.sdk.arcloud.ext

class UnpackFileException : Exception()
