package com.fenriro.sdk.effects.ve.visual.frames9

import android.util.Size
import com.fenriro.sdk.effects.ve.visual.FramesRender

/**
 * Frames 9: the frame holds 9 copies, 3x3 of the picture, each squeezed into its cell, with black
 * gaps of 2% of the width between them.
 */
class Frames9Render(drawSize: Size) : FramesRender(drawSize, columns = 3, rows = 3)
