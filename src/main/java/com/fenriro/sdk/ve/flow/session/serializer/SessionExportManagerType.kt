package com.fenriro.sdk.ve.flow.session.serializer

/**
 * How a draft is exported and imported: one zip file or a folder of files.
 */
enum class SessionExportManagerType {
    ZIP,
    FOLDER
}
