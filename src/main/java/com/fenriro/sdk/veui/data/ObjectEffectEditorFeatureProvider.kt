package com.fenriro.sdk.veui.data

import androidx.fragment.app.Fragment
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

/**
 * Opens the object effect editor (text, stickers, captions) from the editor screen.
 */
interface ObjectEffectEditorFeatureProvider {
    /**
     * Whether the editor pauses playback while an object effect is edited.
     */
    val requirePauseOnObjectEffectEditing: Boolean

    fun handleAction(
        moduleCallback: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRangeList: VideoRangeList,
        isCaptions: Boolean
    )
}
