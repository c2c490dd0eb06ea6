/*
 * Supplies the editor's aspect ratio choices: an Original entry followed by the fixed 16:9, 9:16,
 * 4:3 and 4:5 presets, with the first entry returned as the selection.
 */
package com.fenriro.sdk.ve.data

import com.fenriro.sdk.ve.data.EditorAspectSettings.Original
import com.fenriro.sdk.ve.data.EditorAspectSettings._16_9
import com.fenriro.sdk.ve.data.EditorAspectSettings._4_3
import com.fenriro.sdk.ve.data.EditorAspectSettings._4_5
import com.fenriro.sdk.ve.data.EditorAspectSettings._9_16
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.aspect.AspectsProvider.AspectsData

class EditorAspectProvider : AspectsProvider {
    override var availableAspects = listOf<AspectSettings>(
        Original(),
        _16_9,
        _9_16,
        _4_3,
        _4_5,
    )

    /**
     * Original is first in the list, so it is the default selection, and an emptied list would
     * make first() throw.
     */
    override fun provide(): AspectsData {
        return AspectsData(availableAspects, availableAspects.first())
    }
}
