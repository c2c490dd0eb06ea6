package com.fenriro.sdk.core.exception

import java.io.IOException

/** No network: an IOException, so OkHttp hands it from an interceptor to the caller as it is. */
class VideoEditorNetworkUnavailableException : IOException()
