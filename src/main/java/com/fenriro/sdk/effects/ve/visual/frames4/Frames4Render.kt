package com.fenriro.sdk.effects.ve.visual.frames4

import android.util.Size
import com.fenriro.sdk.effects.ve.visual.FramesRender

/**
 * Frames 4: the frame holds 4 copies, 2x2 of the picture, each squeezed into its cell, with black
 * gaps of 2% of the width between them.
 */
class Frames4Render(drawSize: Size) : FramesRender(drawSize, columns = 2, rows = 2)
