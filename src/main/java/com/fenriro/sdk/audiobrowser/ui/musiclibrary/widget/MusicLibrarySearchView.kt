/*
 * Wraps a search edit field with a delete button and a cancel button, styled from EditorSearchView
 * attributes when it is built. A text watcher shows or hides the delete button as the user types.
 * Delete and cancel clear the text and then call the callbacks stored by
 * setDeleteButtonClickListener and setCancelButtonClickListener, which stay null until set. Focus
 * listeners, editor actions, hints and delayed text callbacks are forwarded to the inner edit
 * field, and setActivated switches both the container and the field between editable and inert.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenriro.sdk.audiobrowser.databinding.ViewMusicLibrarySearchBinding
import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.withTextAppearance

internal class MusicLibrarySearchView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * The binding inflates its views into this layout.
     */
    private val binding = ViewMusicLibrarySearchBinding.inflate(LayoutInflater.from(context), this)

    private var outerOnCancelClickListener: (() -> Unit)? = null
    private var outerOnDeleteClickListener: (() -> Unit)? = null

    val editText: EditText get() = binding.editorSearchTextView

    /**
     * Gives an empty string rather than null when the field has no text.
     */
    val text: String get() = binding.editorSearchTextView.text?.toString() ?: ""

    init {
        // The typed array is recycled once all four attributes are read, and each missing
        // attribute falls back to the default passed with it.
        context.obtainStyledAttributes(attr, R.styleable.EditorSearchView).also {
            // A missing icon yields resource 0, which leaves the start drawable empty.
            it.getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0).let { drawableRes ->
                binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    drawableRes,
                    0,
                    0,
                    0
                )
            }
            // Unlike the cursor, the tint is applied even when the attribute is unset, giving a
            // tint of color 0, which is fully transparent.
            it.getColor(R.styleable.EditorSearchView_editor_search_background_tint, 0)
                .let { colorInt ->
                    binding.editorSearchTextView.backgroundTintList =
                        ColorStateList.valueOf(colorInt)
                }

            it.getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0).let { cursorRes ->
                if (cursorRes != 0) {
                    setCursorDrawable(cursorRes)
                }
            }

            // The cancel text appearance defaults to TextWhite17.
            it.getResourceId(
                R.styleable.EditorSearchView_editor_search_cancel_text_appearance,
                R.style.TextWhite17
            ).let { textAppearance ->
                binding.editorSearchCancelButton.withTextAppearance(textAppearance)
            }
        }.recycle()

        binding.editorSearchTextView.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /*no-op*/
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                /*no-op*/
            }

            // Only the end state matters here: the delete button is visible exactly when the field
            // holds at least one character.
            override fun afterTextChanged(s: Editable?) {
                binding.searchDeleteButton.visibility = if (s.isNullOrEmpty()) GONE else VISIBLE
            }
        })

        // Clearing the text fires the watcher, which hides this button before the outer listener
        // runs.
        binding.searchDeleteButton.setOnClickListener {
            setText("")
            outerOnDeleteClickListener?.invoke()
        }

        // Cancel resets the whole search state in order. It clears the text, hides the delete
        // button and itself, drops focus and closes the keyboard using this button's window token,
        // and only then calls the outer listener.
        binding.editorSearchCancelButton.setOneFirePerIntervalClickListener {
            setText("")
            binding.searchDeleteButton.visibility = GONE
            binding.editorSearchTextView.clearFocus()
            it.visibility = GONE
            val imm: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)

            outerOnCancelClickListener?.invoke()
        }
    }

    /**
     * From Android Q the public setTextCursorDrawable is used. Older versions write the resource
     * id into a private TextView field by reflection, and runCatching discards any failure, which
     * leaves the default cursor.
     */
    private fun setCursorDrawable(drawableRes: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.editorSearchTextView.setTextCursorDrawable(drawableRes)
        } else {
            runCatching {
                val cursorDrawableRes =
                    TextView::class.java.getDeclaredField("mCursorDrawableRes").apply {
                        isAccessible = true
                    }
                cursorDrawableRes.set(binding.editorSearchTextView, drawableRes)
            }
        }
    }

    /**
     * Focus listeners are read from and set on the inner edit field, not this container, so
     * callers observe focus of the text input itself.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? {
        return binding.editorSearchTextView.onFocusChangeListener
    }

    /**
     * Adds one paste item, and only when the first clipboard item coerces to non-empty text.
     * Choosing it replaces the whole text rather than inserting at the cursor.
     */
    override fun onCreateContextMenu(menu: ContextMenu?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipboardData = clipboard.primaryClip
        val clipItem = clipboardData?.getItemAt(0)
        val pasteData = if (clipboardData != null && clipItem != null) {
            clipItem.coerceToText(context)
        } else {
            null
        }
        if (pasteData?.isNotEmpty() == true) {
            menu
                ?.add(0, R.id.menuItemPaste, 0, context.getString(R.string.menu_item_paste))
                ?.setOnMenuItemClickListener {
                    setText(pasteData.toString())
                    true
                }
        }
    }

    /**
     * When deactivated, both views become unfocusable and the input type is set to TYPE_NULL, so
     * the field takes no typing. Activating sets plain TYPE_CLASS_TEXT, replacing any input type
     * set elsewhere.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated
        binding.editorSearchTextView.isFocusable = activated
        binding.editorSearchTextView.isFocusableInTouchMode = activated
        binding.editorSearchTextView.inputType =
            if (activated) EditorInfo.TYPE_CLASS_TEXT else EditorInfo.TYPE_NULL
    }

    /**
     * Sets up a callback to be invoked when "cancel" button for the View is clicked.
     *
     * @param listener that will be invoked
     */
    fun setCancelButtonClickListener(listener: () -> Unit) {
        outerOnCancelClickListener = listener
    }

    /**
     * After a click the cancel button hides itself, so it stays hidden until it is shown again
     * here.
     */
    fun setCancelButtonVisibility(visible: Boolean) {
        binding.editorSearchCancelButton.visibility = if (visible) VISIBLE else GONE
    }

    fun setDeleteButtonClickListener(listener: () -> Unit) {
        outerOnDeleteClickListener = listener
    }

    fun setHint(hint: String) {
        binding.editorSearchTextView.hint = hint
    }

    /**
     * Only IME_ACTION_DONE reaches the listener, whose return value decides whether the action is
     * consumed. Every other action is reported as consumed.
     */
    fun setOnDoneActionListener(listener: () -> Boolean) {
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                listener()
            } else {
                true
            }
        }
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        binding.editorSearchTextView.onFocusChangeListener = l
    }

    /**
     * Puts the cursor after the new text; for example "abc" gives selection 3.
     */
    fun setText(text: String) {
        binding.editorSearchTextView.setText(text)
        binding.editorSearchTextView.setSelection(text.length)
    }

    /**
     * @param delayMs delay before event trigger
     * @param listener for text changing event
     */
    fun setTextListener(delayMs: Long, listener: (text: String) -> Unit) {
        // The delay handling is left to setDelayedTextListener; this only adapts its callback to
        // the given listener.
        binding.editorSearchTextView.setDelayedTextListener(delayMs) {
            listener(it)
        }
    }
}
