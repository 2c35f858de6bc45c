package com.quanerex.android.secureinputs.presentation.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.text.InputFilter
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.DrawableRes
import com.google.android.material.textfield.TextInputEditText
import com.quanerex.android.andesui.textfield.AndesTextfield
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher

/**
 * Null when the attribute is not set, so the view keeps its own color.
 */
fun TypedArray.getColor(index: Int): Int? = if (hasValue(index)) getColor(index, 0) else null

/**
 * Null when the attribute is not set or is no resource.
 */
fun TypedArray.getResource(index: Int): Int? = getResourceId(index, 0).takeIf { it != 0 }

/**
 * An empty field gives "" and never null.
 */
fun EditText.getInputText(): String = text?.toString().orEmpty()

val TextInputEditText.inputText: String
    get() = getInputText()

val AndesTextfield.inputText: String
    get() = text.orEmpty()

/**
 * Blanks at either end do not count, so "123 " completes a length of 3.
 */
fun EditText.isCompleted(length: Int): Boolean = getInputText().trim().length == length

fun AndesTextfield.isCompleted(length: Int): Boolean = inputText.trim().length == length

/**
 * Shows the icon at the end of the field; it does nothing when touched.
 */
fun EditText.addRightCheckDrawable(@DrawableRes icon: Int) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
    // Drops a listener that addRightCleanIconDrawable may have set, so touching this icon no
    // longer wipes the text.
    setOnTouchListener(null)
}

/**
 * Shows the icon at the end of the field; touching it runs the precondition, then clears the text.
 */
@SuppressLint("ClickableViewAccessibility")
fun EditText.addRightCleanIconDrawable(
    @DrawableRes icon: Int = com.quanerex.android.andesui.R.drawable.andes_ui_close_16,
    precondition: () -> Unit
) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
    setOnTouchListener { _, event ->
        val drawable = compoundDrawablesRelative[2]
        // Only the finger lifting inside the icon's band counts. With a width of 300, end padding
        // 20 and an icon 40 wide, that band is x from 240 up.
        val isIconTouched = event.action == MotionEvent.ACTION_UP && drawable != null &&
            event.x >= width - paddingEnd - drawable.bounds.width()
        if (isIconTouched) {
            precondition()
            text?.clear()
        }
        // Only the icon touch is consumed, so the rest of the field keeps its usual cursor and
        // selection handling.
        isIconTouched
    }
}

/**
 * Masks the field and lets through only the given characters.
 */
fun AndesTextfield.setTextFieldMaskWatcher(mask: String, digits: String, onMaskedChange: (String) -> Unit) {
    // Characters not listed in digits are dropped as they are typed or pasted, before the mask
    // formats the text.
    setTextFilters(arrayOf(InputFilter { source, start, end, _, _, _ ->
        source.subSequence(start, end).filter { it in digits }
    }))
    setTextFieldMask(mask, onTextChange = object : TextFieldMaskWatcher.OnTextChange {
        override fun onChange(string: String) = onMaskedChange(string)
    })
}

fun View.showKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Falls back to this view when nothing inside it holds focus. SHOW_IMPLICIT lets the system
    // decline to show the keyboard.
    inputMethodManager.showSoftInput(findFocus() ?: this, InputMethodManager.SHOW_IMPLICIT)
}
