package com.fenriro.sdk.veui.domain

/**
 * Supplies the cover of the exported video; the flow holds it for the cover screen.
 */
interface CoverProvider
