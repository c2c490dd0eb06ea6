/*
 * Edits a single interest text and serves it as Interest params. On attach it saves the original
 * hint once, refreshes the hint and registers a text watcher. Each edit resizes the field, shows
 * the hint only when the field is empty, sends the text as a query and reports readiness. On
 * detach it removes the watcher and drops both listeners, so the host has to set them again after
 * the view is re-attached.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ViewInteractionInterestBinding
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.InteractionParams.Interest
import com.fenriro.sdk.veui.domain.InteractionRole
import com.fenriro.sdk.veui.domain.InterestData
import com.fenriro.sdk.veui.ext.finishEdit
import com.fenriro.sdk.veui.ext.startEdit
import com.fenriro.sdk.veui.ui.LimitTextWatcher
import com.fenriro.sdk.veui.ui.interaction.InterestQueryListener
import com.fenriro.sdk.veui.ui.interaction.OnInteractionReadyListener
import kotlin.LazyThreadSafetyMode

class InterestView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0,
) :
    FrameLayout(context, attributeSet, defStyleAttrs),
    InteractionOnVideoCallback {

    /**
     * Uses bind rather than inflate, so the child views must already exist, for example from XML
     * inflation, before binding is first read.
     */
    private val binding: ViewInteractionInterestBinding by lazy(LazyThreadSafetyMode.NONE) {
        ViewInteractionInterestBinding.bind(this)
    }
    /**
     * Captured only on first attach, because updateHint later sets the hint to an empty string,
     * which must not replace the saved hint.
     */
    private lateinit var initialHint: CharSequence
    override var userRole: InteractionRole = InteractionRole.AUTHOR

    private var interactionReadyListener: OnInteractionReadyListener? = null
    private var interestQueryListener: InterestQueryListener? = null

    /**
     * Created once, so the same instance is added on attach and removed on detach.
     */
    private val textWatcher by lazy(LazyThreadSafetyMode.NONE) {
        InterestTextWatcher(this, binding.interestEditView)
    }

    private fun sendViewReadyCallback(isViewReady: Boolean) {
        interactionReadyListener?.onInteractionReady(isViewReady)
    }

    private fun setupWithParams(params: Interest) {
        with(binding.interestEditView) {
            // While the view is attached, this setText also fires the watcher, which sends a query
            // and a ready callback.
            setText(params.interestData.interest)
            applySize(params.interestData.interest)
            invalidate()
        }
    }

    private fun updateHint() {
        binding.interestEditView.apply {
            val text = text
            // Empty text shows the saved hint, and any text clears it.
            hint = if (text == null || text.isEmpty()) {
                initialHint
            } else {
                ""
            }
        }
    }

    override fun finishEdit() {
        binding.interestEditView.finishEdit()
    }

    /**
     * Builds params from the current text, so text "cats" gives Interest(InterestData("cats"));
     * the setter ignores any other params type.
     */
    override var params: InteractionParams
        get() = Interest(interestData = InterestData(binding.interestEditView.text.toString()))
        set(value) {
            if (value is Interest) setupWithParams(value)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!::initialHint.isInitialized) initialHint = binding.interestEditView.hint
        updateHint()
        binding.interestEditView.addTextChangedListener(textWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding.interestEditView.removeTextChangedListener(textWatcher)
        // Dropping the listeners means no query or ready callback reaches a host after detach.
        interestQueryListener = null
        interactionReadyListener = null
    }

    override fun setOnInteractionReadyListener(listener: OnInteractionReadyListener) {
        interactionReadyListener = listener
    }

    override fun startEdit() {
        binding.interestEditView.startEdit()
    }

    fun setQueryListener(listener: InterestQueryListener) {
        interestQueryListener = listener
    }

    override fun validate(doOnSuccess: () -> Unit, doOnFailure: (errorText: String) -> Unit) {
        with(binding.interestEditView) {
            // Null or empty text fails with the localized interest error, and any other text
            // succeeds.
            if (text.isNullOrEmpty()) {
                doOnFailure(this@InterestView.context.getString(R.string.interaction_interest_err))
            } else {
                doOnSuccess()
            }
        }
    }

    /**
     * As a nested class it can reach the view's private binding, listeners and helpers.
     */
    internal class InterestTextWatcher(private val interestView: InterestView, text: AppCompatEditText) :
        LimitTextWatcher(text) {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Keeps LimitTextWatcher's own handling before the view reacts to the change.
            super.onTextChanged(s, start, before, count)
            interestView.binding.interestEditView.applySize(s)
            interestView.updateHint()
            interestView.interestQueryListener?.sendQuery(s?.toString())
            // Ready only when text is present, so clearing the field reports false.
            interestView.sendViewReadyCallback(!s.isNullOrEmpty())
        }
    }
}
