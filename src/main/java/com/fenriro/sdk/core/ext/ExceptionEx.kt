/*
 * Treats the SDK's network-unavailable exception and SSL, unknown-host and connection failures as
 * a lost network.
 */
package com.fenriro.sdk.core.ext

import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException
import java.net.ConnectException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

fun Exception.isNetworkUnavailableError(): Boolean {
    return this is VideoEditorNetworkUnavailableException || this is SSLException
            || this is UnknownHostException || this is ConnectException
}
