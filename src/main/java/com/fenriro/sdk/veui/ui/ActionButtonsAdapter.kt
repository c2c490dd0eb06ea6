/*
 * Shows editor action buttons in a RecyclerView and forwards taps to onActionClick. The public
 * buttons list holds the full set, and every assignment to it rebuilds buttonsInternal, which is
 * what gets displayed, then redraws all items. The enable and visibility helpers either map
 * buttons to copies with a new isEnabled by action category, going through that same setter, or
 * toggle whether category 2 is shown. Each holder stores its bound button in the item view's tag,
 * and the shared click handler reads it back. After any tap, further taps are dropped for
 * CLICK_DELAY_MS.
 */
package com.fenriro.sdk.veui.ui

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.postAfter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.databinding.ViewHolderActionButtonBinding
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.TimelineEffectEditorActionButton

internal class ActionButtonsAdapter(
    buttons: List<TimelineEffectEditorActionButton>,
    private val onActionClick: (TimelineEffectEditorAction) -> Unit
) : RecyclerView.Adapter<ActionButtonsAdapter.ActionButtonViewHolder>() {

    /**
     * Views whose tag is not a button are ignored, and taps arriving while isClickable is false
     * are dropped without calling onActionClick.
     */
    private val onClick = { v: View ->
        (v.tag as? TimelineEffectEditorActionButton)?.let {
            if (isClickable) {
                delayClickEvents(v.handler, CLICK_DELAY_MS)
                onActionClick(it.action)
            }
        }
        Unit
    }

    /**
     * The displayed list, derived from buttons and editButtonsVisible by buildActionsState; item
     * positions index into this list, not into buttons.
     */
    private var buttonsInternal = listOf<TimelineEffectEditorActionButton>()



    /**
     * Starts false, so category 2 buttons stay hidden until switchEditButtonsVisible(true) is
     * called.
     */
    private var editButtonsVisible = false

    var buttons = listOf<TimelineEffectEditorActionButton>()
        set(value) {
            field = value
            buildActionsState()
        }

    var isClickable = true

    init {
        // Assigning through the setter builds buttonsInternal at construction; the fields it reads
        // are initialized above this block.
        this.buttons = buttons
    }

    private fun buildActionsState() {
        buttonsInternal = getResultButtons(editButtonsVisible)
        // Redraws every item because filtering can change the item count and shift positions.
        notifyDataSetChanged()
    }

    fun setEnabledEditButtons(enabledButtonActions: List<TimelineEffectEditorAction>) {
        buttons = buttons.map {
            // Category 2 buttons are enabled only if their action is in the given list; all other
            // buttons keep their current state.
            val isEnabled = when (it.action.category) {
                2 -> enabledButtonActions.contains(it.action)
                else -> it.isEnabled
            }
            it.copy(isEnabled = isEnabled)
        }
    }

    fun switchEditButtonsEnabled(isEnabled: Boolean) {
        buttons = buttons.map {
            val buttonEnabled = when (it.action.category) {
                2 -> isEnabled
                else -> it.isEnabled
            }
            it.copy(isEnabled = buttonEnabled)
        }
    }

    fun switchEditButtonsVisible(isVisible: Boolean) {
        editButtonsVisible = isVisible
        buildActionsState()
    }

    fun switchSourceButtonsEnabled(isEnabled: Boolean) {
        buttons = buttons.map {
            // NewCaptions is forced enabled whatever isEnabled is passed; other category 1 buttons
            // follow isEnabled, and the rest are unchanged.
            val buttonEnabled = when (it.action) {
                is ObjectEffectTimelineEditorAction.NewCaptions -> true
                else -> when (it.action.category) {
                    1 -> isEnabled
                    else -> it.isEnabled
                }
            }

            it.copy(isEnabled = buttonEnabled)
        }
    }

    private fun delayClickEvents(handler: Handler, delayMs: Long) {
        // isClickable is public, but the posted reset sets it back to true after the delay
        // regardless of who cleared it.
        isClickable = false
        handler.postAfter(delayMs) {
            isClickable = true
        }
    }

    // Buttons of category 2 are shown only while edit buttons are visible
    private fun getResultButtons(editActionVisible: Boolean): List<TimelineEffectEditorActionButton> =
        if (editActionVisible) {
            buttons
        } else {
            // Example: categories [1, 2, 3] with edit buttons hidden display as [1, 3].
            buttons.filter { it.action.category != 2 }
        }

    override fun getItemCount(): Int = buttonsInternal.size

    override fun onBindViewHolder(holder: ActionButtonViewHolder, position: Int) =
        holder.onBind(buttonsInternal[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionButtonViewHolder {
        val itemViewBinding =
            ViewHolderActionButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ActionButtonViewHolder(itemViewBinding)
    }

    inner class ActionButtonViewHolder(
        private val itemViewBinding: ViewHolderActionButtonBinding
    ) : AbstractViewHolder<TimelineEffectEditorActionButton>(itemViewBinding.root) {

        init {
            // Set once per holder; because it reads the tag at tap time, rebinding to another
            // button needs no new listener.
            itemViewBinding.root.setOneFirePerIntervalClickListener(onClick = onClick)
        }

        override fun onBind(data: TimelineEffectEditorActionButton) {
            itemViewBinding.actionBtnIconView.setImageResource(
                containerView.context.getResIdFromAttr(data.action.iconAttrResId)
            )
            itemViewBinding.actionBtnTextView.text = itemView.context.getString(data.action.nameResId)

            // Update view state
            when (data.action.category) {
                // Categories 1 and 2 mirror isEnabled into both enabled and activated, and
                // category 3 is always on; any other category leaves the view's previous state
                // untouched.
                1 -> {
                    itemView.isEnabled = data.isEnabled
                    itemView.isActivated = data.isEnabled
                }

                2 -> {
                    itemView.isEnabled = data.isEnabled
                    itemView.isActivated = data.isEnabled
                }

                3 -> {
                    itemView.isEnabled = true
                    itemView.isActivated = true
                }
            }


            // Attach button state to item view to get it later as an argument of onActionClick()
            itemView.tag = data
        }

    }

    private companion object {
        const val CLICK_DELAY_MS = 300L
    }
}
