package com.fenriro.sdk.effects.ve.visual.frames6

import android.util.Size
import com.fenriro.sdk.effects.ve.visual.FramesRender

/**
 * Frames 6: the frame holds 6 copies, 2 across and 3 down of the picture, each squeezed into its
 * cell, with black gaps of 2% of the width between them.
 */
class Frames6Render(drawSize: Size) : FramesRender(drawSize, columns = 2, rows = 3)
