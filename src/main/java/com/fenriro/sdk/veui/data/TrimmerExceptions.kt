package com.fenriro.sdk.veui.data

/**
 * Failures of the trimmer's result.
 */
class NoSpaceLeftException : Exception()

class OutOfRangeDurationException : Exception()

class NotEnoughDurationException : Exception()

class StoppedTrimmerTaskException : Exception()
