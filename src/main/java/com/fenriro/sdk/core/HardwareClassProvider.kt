/*
 * Supplies the device's GPU performance class, which carries its optimal resolution.
 */
package com.fenriro.sdk.core

interface HardwareClassProvider {
    fun provideHardwareClass(): HardwareClass
}
