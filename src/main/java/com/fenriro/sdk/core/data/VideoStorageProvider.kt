/*
 * Derives a fixed directory layout under a root storage folder: a "session" folder holding camera,
 * movies and slideshow subfolders, plus an audio folder directly under the root. All paths are
 * built once in init through UriHelper file Uris, and only the session folder is created there.
 * Each public directory getter creates its folder when it is missing. For example, root /data/x
 * gives /data/x/session/movies and /data/x/audio.
 */
package com.fenriro.sdk.core.data

import androidx.core.net.toFile
import java.io.File

internal class VideoStorageProvider(
    uriHelper: UriHelper,
    storageDir: File,
) : MediaSessionStorageProvider {

    companion object {
        private const val PATH_CAMERA = "camera"
        private const val PATH_MOVIES = "movies"
        private const val PATH_AUDIO = "audio"
        private const val PATH_SLIDESHOW = "slideshow"
    }

    override val sessionDirName: String = "session"
    override val rootStorageDir: File = storageDir
    override val sessionDir: File

    /**
     * Getters re-check existence on every access, so a folder deleted after construction is
     * recreated.
     */
    override val audioDir: File
        get() {
            if (!audioSessionDir.exists())
                audioSessionDir.mkdirs()

            return audioSessionDir
        }
    override val cameraDir: File
        get() {
            if (!cameraSessionDir.exists())
                cameraSessionDir.mkdirs()
            return cameraSessionDir
        }
    override val moviesDir: File
        get() {
            if (!lastRecordedSessionDir.exists())
                lastRecordedSessionDir.mkdirs()
            return lastRecordedSessionDir
        }
    override val slideshowDir: File
        get() {
            if (!slideshowSessionDir.exists())
                slideshowSessionDir.mkdirs()
            return slideshowSessionDir
        }

    //Directories structure
    private val rootSessionDir: File
    private val lastRecordedSessionDir: File
    private val audioSessionDir: File
    private val cameraSessionDir: File
    private val slideshowSessionDir: File

    init {
        //Build directories structure
        val sessionDirUri = uriHelper.run { rootStorageDir.toUri() }.buildUpon().appendPath(sessionDirName).build()
        rootSessionDir = sessionDirUri.toFile()

        if(!rootSessionDir.exists()) {
            rootSessionDir.mkdirs()
        }

        lastRecordedSessionDir = uriHelper.let {
            val recordedUri = it.run {
                rootSessionDir.toUri()
            }.buildUpon().appendPath(PATH_MOVIES).build()
            recordedUri.toFile()
        }

        // Audio is built from rootStorageDir, so it sits beside the session folder rather than
        // inside it.
        audioSessionDir = uriHelper.let {
            val audioUri = it.run {
                rootStorageDir.toUri()
            }.buildUpon().appendPath(PATH_AUDIO).build()

            audioUri.toFile()
        }

        cameraSessionDir = uriHelper.let {
            val cameraUri = it.run {
                rootSessionDir.toUri()
            }.buildUpon().appendPath(PATH_CAMERA).build()

            cameraUri.toFile()
        }

        slideshowSessionDir = uriHelper.let {
            val slideshowUri = it.run {
                rootSessionDir.toUri()
            }.buildUpon().appendPath(PATH_SLIDESHOW).build()

            slideshowUri.toFile()
        }

        // Assigned last, so sessionDir and rootSessionDir are the same File.
        this.sessionDir = rootSessionDir
    }
}
