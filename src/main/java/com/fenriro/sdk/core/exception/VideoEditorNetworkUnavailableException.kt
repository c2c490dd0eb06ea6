package com.fenriro.sdk.core.exception

class VideoEditorNetworkUnavailableException : Exception()
