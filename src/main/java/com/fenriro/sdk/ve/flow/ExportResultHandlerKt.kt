package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.ve.flow.export.DefaultExportResultHandler

/**
 * Creates default implementation of [ExportResultHandler] interface
 */
fun ExportResultHandler(): ExportResultHandler = DefaultExportResultHandler()
