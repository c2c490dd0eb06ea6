/*
 * Exception carrying only a message, thrown for an invalid licence.
 */
package com.fenriro.sdk.core.license

class LicenseInvalidException(message: String) : Exception(message)
