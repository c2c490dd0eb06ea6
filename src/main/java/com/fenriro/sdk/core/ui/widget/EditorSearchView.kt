/*
 * Builds a search field from an inflated layout holding a text field, a clear button and a cancel
 * button, and styles it once from XML attributes in init. Listeners installed in init tie the
 * buttons to the field: the clear button follows whether there is text, and the cancel button
 * follows focus. The public methods forward to the inner text field, so callers never touch the
 * binding. The query length is capped both by an input filter and when pasting from the context
 * menu.
 */
package com.fenriro.sdk.core.ui.widget

import android.content.ClipboardManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.fenriro.sdk.core.ext.setDelayedTextListener
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.databinding.ViewEditorSearchBinding
import com.fenriro.sdk.core.ui.ext.withTextAppearance

class EditorSearchView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    /**
     * Passing this as the parent attaches the inflated views to this layout as its children.
     */
    private val binding = ViewEditorSearchBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Stays at 50 unless the XML sets a max length; both the input filter and the paste truncation
     * read it.
     */
    private var maxQueryLength: Int = MAX_SEARCH_LIMIT

    init {
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.EditorSearchView)
        // A resource id of 0 means no attribute was set, and then no start icon is shown.
        typedArray.getResourceId(R.styleable.EditorSearchView_editor_search_icon, 0).also { iconResId ->
            binding.editorSearchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0)
        }
        binding.editorSearchTextView.hint =
            typedArray.getString(R.styleable.EditorSearchView_editor_search_hint) ?: ""
        val bgOfTextField = typedArray.getResourceId(R.styleable.EditorSearchView_editor_search_background, 0)
        binding.editorSearchTextView.setBackgroundResource(bgOfTextField)
        val bgColorOfTextField =
            typedArray.getColor(R.styleable.EditorSearchView_editor_search_background_tint, Color.TRANSPARENT)
        binding.editorSearchTextView.backgroundTintList = ColorStateList.valueOf(bgColorOfTextField)
        binding.editorSearchTextView.setHintTextColor(typedArray.getColorStateList(R.styleable.EditorSearchView_editor_search_hint_color))
        binding.editorSearchCancelButton.text =
            typedArray.getString(R.styleable.EditorSearchView_editor_search_cancel_text) ?: ""
        val textAppearanceResId =
            typedArray.getResourceId(R.styleable.EditorSearchView_editor_search_cancel_text_appearance, R.style.TextWhite17)
        binding.editorSearchCancelButton.withTextAppearance(textAppearanceResId)

        // An id of 0 means no cursor attribute, so the platform cursor is left unchanged.
        typedArray.getResourceId(R.styleable.EditorSearchView_editor_search_cursor, 0)
            .takeIf { it != 0 }?.let {
                setCursorDrawable(it)
            }

        // For example, a max length of 30 makes the length filter stop input at 30 characters, and
        // a pasted text is cut to 30.
        maxQueryLength = typedArray.getInteger(
            R.styleable.EditorSearchView_editor_search_max_query_length, MAX_SEARCH_LIMIT
        )
        binding.editorSearchTextView.filters = arrayOf(InputFilter.LengthFilter(maxQueryLength))

        // This must come after the last attribute read, because the typed array cannot be used
        // once it is recycled.
        typedArray.recycle()

        binding.editorSearchTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This also hides the clear button after setText(""), because that call fires this
                // watcher.
                binding.editorSearchClearButton.isVisible = !s.isNullOrEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Not used
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Not used
            }
        })
        // setOnFocusChangeListener below replaces this listener, and then the cancel button no
        // longer follows focus.
        binding.editorSearchTextView.setOnFocusChangeListener { _, hasFocus ->
            binding.editorSearchCancelButton.isVisible = hasFocus
        }

        binding.editorSearchClearButton.setOnClickListener { setText("") }
        // Clearing the text hides the clear button through the watcher. Dropping focus hides this
        // button through the focus listener, and it is also hidden directly in case that listener
        // has been replaced.
        binding.editorSearchCancelButton.setOnClickListener {
            setText("")
            binding.editorSearchTextView.clearFocus()
            it.isVisible = false
        }
    }

    /**
     * From API 29 the public setter is used. Below that, the private TextView field is written by
     * reflection, and runCatching swallows any failure, which leaves the default cursor.
     */
    private fun setCursorDrawable(@DrawableRes drawableRes: Int) {
        if (Build.VERSION.SDK_INT >= 29) {
            binding.editorSearchTextView.setTextCursorDrawable(drawableRes)
        } else {
            runCatching {
                TextView::class.java
                    .getDeclaredField("mCursorDrawableRes")
                    .apply { isAccessible = true }
                    .set(binding.editorSearchTextView, drawableRes)
            }
        }
    }

    /**
     * Focus listeners are read from and set on the inner text field, not on this container,
     * because that is where focus actually lands.
     */
    override fun getOnFocusChangeListener(): OnFocusChangeListener? = binding.editorSearchTextView.onFocusChangeListener

    /**
     * Returns an empty string when the field has no text, so it never returns null.
     */
    fun getText(): String = binding.editorSearchTextView.text?.toString() ?: ""

    /**
     * The clipboard is read once, when the menu is built, and the Paste item is added only if its
     * first item gives non-empty text. For example, with a limit of 50 and an 80-character clip,
     * only the first 50 characters are set.
     */
    public override fun onCreateContextMenu(menu: ContextMenu?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Is there anything in the clipboard?
        val item = clipboard.primaryClip?.getItemAt(0)
        // Gets the clipboard as text.
        val pasteData = item?.coerceToText(context)
        if (pasteData != null && pasteData.isNotEmpty()) {
            menu?.let {
                it.add(Menu.NONE, R.id.menuItemPaste, Menu.NONE, context.getString(R.string.menu_item_paste))?.setOnMenuItemClickListener {
                    run {
                        val pasteStringData = pasteData.toString()
                        pasteStringData.takeIf { str -> str.length > maxQueryLength }?.let { str ->
                            setText(str.substring(0, maxQueryLength))
                        } ?: run {
                            setText(pasteStringData)
                        }
                    }
                    true
                }
            }
        }
    }

    /**
     * Activation also decides whether the container can take focus. TYPE_NULL stops the inner
     * field from accepting keyboard input while the view is not activated.
     */
    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        isFocusable = activated
        isFocusableInTouchMode = activated

        binding.editorSearchTextView.inputType = if (activated) {
            InputType.TYPE_CLASS_TEXT
        } else {
            InputType.TYPE_NULL
        }
    }

    fun setHint(hint: String) {
        binding.editorSearchTextView.hint = hint
    }

    /**
     * The listener's result is returned only for Done. Every other editor action returns true,
     * which marks it as handled.
     */
    fun setOnDoneActionListener(listener: () -> Boolean) {
        binding.editorSearchTextView.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> listener()
                else -> true
            }
        }
    }

    override fun setOnFocusChangeListener(l: OnFocusChangeListener?) {
        binding.editorSearchTextView.onFocusChangeListener = l
    }

    fun setText(text: String) {
        with(binding.editorSearchTextView) {
            setText(text)
            // Moves cursor to end of text.
            setSelection(text.length)
        }
    }

    fun setTextListener(delayMs: Long, listener: (String) -> Unit) {
        binding.editorSearchTextView.setDelayedTextListener(delayMs) { listener(it) }
    }

    companion object {
        private const val MAX_SEARCH_LIMIT = 50
    }
}
