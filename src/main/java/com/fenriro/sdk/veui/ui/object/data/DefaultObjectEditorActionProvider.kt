/*
 * Builds the ordered list of timeline editor actions for an object effect type, gated by editor
 * settings, the license and whether a sticker key is set.
 */
package com.fenriro.sdk.veui.ui.`object`.data

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.`object`.ObjectEditorConfig
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class DefaultObjectEditorActionProvider(
    private val editorConfig: EditorConfig,
    private val objectEditorConfig: ObjectEditorConfig,
    private val stickerKeyProvider: StickerKeyProvider,
) : ObjectEditorActionProvider {

    override fun provide(
        effectType: Class<out ObjectEffect>,
        params: ActionProviderParams,
    ): List<ObjectEffectTimelineEditorAction> {
        val actionsList: MutableList<ObjectEffectTimelineEditorAction> = mutableListOf()

        // Text-related actions apply to text effects, or to any type when all object effects are
        // shown together.
        val withTextActions = effectType == ObjectEffect.TextEffect::class.java ||
            objectEditorConfig.showObjectEffectsTogether

        if (withTextActions && editorConfig.supportsTextOnVideo) {
            actionsList.add(ObjectEffectTimelineEditorAction.AddText())
        }
        // Captions need a real text effect type; the together flag alone does not enable them.
        if (effectType == ObjectEffect.TextEffect::class.java &&
            params.enableCaptions &&
            FenriroLicenseManager.license.supportsClosedCaptions
        ) {
            actionsList.add(ObjectEffectTimelineEditorAction.NewCaptions())
        }

        if ((effectType == ObjectEffect.StickerEffect::class.java || objectEditorConfig.showObjectEffectsTogether) &&
            stickerKeyProvider.stickerKey.isNotEmpty()
        ) {
            actionsList.add(ObjectEffectTimelineEditorAction.AddSticker())
        }

        // Example: a text effect with text on video and styles supported, captions off and an
        // empty sticker key yields AddText, Style, Edit, Delete.
        if (withTextActions) {
            if (editorConfig.supportsTextStyles) {
                actionsList.add(ObjectEffectTimelineEditorAction.Style())
            }
            actionsList.add(ObjectEffectTimelineEditorAction.Edit())
        }

        // Delete is always added last, so the list is never empty.
        actionsList.add(ObjectEffectTimelineEditorAction.Delete())

        return actionsList
    }
}
