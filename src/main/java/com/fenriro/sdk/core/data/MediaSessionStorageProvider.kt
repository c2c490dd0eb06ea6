package com.fenriro.sdk.core.data

import java.io.File

/**
 * Folders of a media session (recordings, audio, slideshows) under one root.
 */
interface MediaSessionStorageProvider {
    val sessionDirName: String
    val rootStorageDir: File
    val sessionDir: File
    val audioDir: File
    val cameraDir: File
    val moviesDir: File
    val slideshowDir: File
}

interface StorageProviderFactory {
    /**
     * The storage of the session under [rootDir], or of the current one when null.
     */
    fun getStorageProvider(rootDir: File? = null): MediaSessionStorageProvider
}
