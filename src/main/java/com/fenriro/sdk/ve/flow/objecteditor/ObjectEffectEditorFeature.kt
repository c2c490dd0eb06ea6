/*
 * Opens the object effect editor: handleAction builds an editor fragment from the video ranges,
 * the optional existing effect, its type and the captions flag, and hands it under a fixed tag to
 * the activity hosting the calling fragment. The feature also asks for playback to pause while
 * editing.
 */
package com.fenriro.sdk.ve.flow.objecteditor

import androidx.fragment.app.Fragment

import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.`object`.ObjectEffectEditorFragment

import java.lang.ref.WeakReference

import kotlin.reflect.KClass

class ObjectEffectEditorFeature: ObjectEffectEditorFeatureProvider {
    override val requirePauseOnObjectEffectEditing = true

    override fun handleAction(
        from: WeakReference<Fragment>,
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect?,
        videoRanges: VideoRangeList,
        isCaptions: Boolean
    ) {
        // Nothing happens if the fragment has been collected or if its activity does not implement
        // the editor action handler.
        from.get()?.requireActivity()?.let {
            if (it is OnObjectEffectEditorActionHandler) {
                it.handleOpenObjectEffectEditor(
                    ObjectEffectEditorFragment.newInstance(
                        videoRanges,
                        effect,
                        effectType,
                        isCaptions
                    ), "ObjEffEditorFragment"
                )
            }
        }
    }
}
