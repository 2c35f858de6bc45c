// Stand-in for com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher of the
// andes UI library (not available): formats the text with a mask such as "#### #### #### ####".
package com.quanerex.android.andesui.textfield.maskTextField

import android.text.Editable
import android.text.TextWatcher

/**
 * Each '#' of the mask takes the next letter or digit of the text; other mask characters are
 * inserted while more input follows. Input beyond the mask is dropped.
 */
class TextFieldMaskWatcher(
    private val mask: String,
    private val onTextChange: OnTextChange? = null
) : TextWatcher {

    private var isUpdating = false

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(editable: Editable) {
        if (isUpdating) return
        val masked = applyMask(editable)
        if (masked != editable.toString()) {
            isUpdating = true
            editable.replace(0, editable.length, masked)
            isUpdating = false
        }
        onTextChange?.onChange(masked)
    }

    private fun applyMask(text: CharSequence): String {
        val input = text.filter { it.isLetterOrDigit() }
        val result = StringBuilder()
        var index = 0
        for (symbol in mask) {
            if (index == input.length) break
            result.append(if (symbol == '#') input[index++] else symbol)
        }
        return result.toString()
    }

    interface OnTextChange {
        fun onChange(string: String)
    }
}
