package com.fenriro.sdk.ve.data

import com.fenriro.sdk.core.data.SessionInitializationException
import com.fenriro.sdk.core.data.SessionParamsProvider
import com.fenriro.sdk.core.data.StorageProviderFactory
import java.io.File
import java.io.IOException

internal class VeSdkSessionsParamsProvider(private val storageProviderFactory: StorageProviderFactory) : SessionParamsProvider {

    @Throws(SessionInitializationException::class, IOException::class)
    override fun getSessionParamsFile(): File {
        // When the movies dir is missing and a regular file occupies its path, this
        // throws instead of creating the dir.
        if (!getMoviesStorage().isDirectory) {
            if (getMoviesStorage().exists()) {
                throw SessionInitializationException("Cannot initialize session. Folder is not created.")
            }
            getMoviesStorage().mkdirs()
        }

        // Every call returns the same session.txt, which is created empty on first use.
        // createNewFile may throw IOException.
        return File(getMoviesStorage(), "session.txt").also { if (!it.exists()) it.createNewFile() }
    }

    private fun getMoviesStorage(): File = storageProviderFactory.getStorageProvider().moviesDir
}
