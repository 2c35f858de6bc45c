// Stand-in for com.quanerex.android.andesui.textfield.AndesTextfield of the andes UI library (not
// available): a label, a text input with a right icon, a helper and a counter, with the members
// the secure inputs call.
package com.quanerex.android.andesui.textfield

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quanerex.android.andesui.R
import com.quanerex.android.andesui.textfield.content.AndesTextfieldRightContent
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher
import com.quanerex.android.andesui.textfield.state.AndesTextfieldState

class AndesTextfield @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val labelView = TextView(context)
    private val editText = EditText(context)
    private val rightIcon = ImageView(context)
    private val helperView = TextView(context)
    private val counterView = TextView(context)
    private var maskWatcher: TextFieldMaskWatcher? = null
    private var rightContent: AndesTextfieldRightContent? = null
    private var onTextCleared: (() -> Unit)? = null

    val text: String?
        get() = editText.text?.toString()

    var inputType: Int
        get() = editText.inputType
        set(value) {
            editText.inputType = value
        }

    /**
     * Maximum shown by the counter, as "typed / counter".
     */
    var counter: Int = 0
        set(value) {
            field = value
            updateCounter()
        }

    var state: AndesTextfieldState = AndesTextfieldState.IDLE
        set(value) {
            field = value
            helperView.setTextColor(if (value == AndesTextfieldState.ERROR) Color.RED else Color.GRAY)
        }

    /**
     * An extra watcher of the text; setting another one (or null) removes the previous one.
     */
    var textWatcher: TextWatcher? = null
        set(value) {
            field?.let { editText.removeTextChangedListener(it) }
            field = value
            value?.let { editText.addTextChangedListener(it) }
        }

    init {
        orientation = VERTICAL
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(rightIcon)
        addView(labelView)
        addView(row)
        addView(helperView)
        addView(counterView)
        listOf(labelView, rightIcon, helperView, counterView).forEach { it.visibility = View.GONE }
        helperView.setTextColor(Color.GRAY)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                updateCounter()
                updateRightContent()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    fun setText(text: String?) = editText.setText(text)

    fun setLabel(label: String?) = labelView.show(label)

    fun setHelper(helper: String?) = helperView.show(helper)

    fun setPlaceholder(placeholder: String?) {
        editText.hint = placeholder
    }

    fun setSelection(index: Int) = editText.setSelection(index.coerceAtMost(editText.length()))

    fun setTextFilters(filters: Array<InputFilter>?) {
        editText.filters = filters ?: arrayOf()
    }

    fun setTextFieldMask(mask: String, onTextChange: TextFieldMaskWatcher.OnTextChange? = null) {
        clearMask()
        maskWatcher = TextFieldMaskWatcher(mask, onTextChange).also { editText.addTextChangedListener(it) }
    }

    fun clearMask() {
        maskWatcher?.let { editText.removeTextChangedListener(it) }
        maskWatcher = null
    }

    fun setShowCounter(isShown: Boolean) {
        counterView.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    /**
     * CLEAR shows a close icon while there is text; tapping it empties the field and calls the
     * cleared listener.
     */
    fun setRightContent(content: AndesTextfieldRightContent) {
        rightContent = content
        rightIcon.setImageResource(R.drawable.andes_ui_close_16)
        rightIcon.contentDescription = null
        rightIcon.isEnabled = true
        rightIcon.setOnClickListener {
            editText.text?.clear()
            onTextCleared?.invoke()
        }
        updateRightContent()
    }

    fun setRightIcon(icon: Drawable?, onClick: OnClickListener?, contentDescription: String?, isEnabled: Boolean) {
        rightContent = null
        rightIcon.setImageDrawable(icon)
        rightIcon.setOnClickListener(onClick)
        rightIcon.contentDescription = contentDescription
        rightIcon.isEnabled = isEnabled
        rightIcon.visibility = if (icon == null) View.GONE else View.VISIBLE
    }

    fun setOnTextClearedListener(listener: (() -> Unit)?) {
        onTextCleared = listener
    }

    /**
     * Focus belongs to the inner text input, so its changes are the ones reported.
     */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) {
        editText.onFocusChangeListener = listener
    }

    private fun updateCounter() {
        counterView.text = "${editText.length()} / $counter"
    }

    private fun updateRightContent() {
        if (rightContent == AndesTextfieldRightContent.CLEAR) {
            rightIcon.visibility = if (editText.length() == 0) View.GONE else View.VISIBLE
        }
    }

    private fun TextView.show(value: String?) {
        text = value
        visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
