/*
 * NetworkExceptionProvider whose throwException never returns normally: each call throws a new
 * VideoEditorNetworkUnavailableException.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.arcloud.data.source.remote.NetworkExceptionProvider
import com.fenriro.sdk.core.exception.VideoEditorNetworkUnavailableException

class UnavailableNetworkExceptionProvider : NetworkExceptionProvider {
    override fun throwException(): Nothing = throw VideoEditorNetworkUnavailableException()
}
