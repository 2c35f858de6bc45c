/*
 * Base input built from a TextInputEditText inside a TextInputLayout, both created in init and
 * kept together in textField. It attaches no watcher of its own: subclasses read attributes in
 * setUpAttrs, hook text changes in addOnEventsListener, and may keep a mask watcher in
 * maskWatcher. Most setters that take a nullable style, color or icon leave the current value when
 * given null. helperText and messageError are remembered so that getHelper and showError can use
 * them. Errors appear on the layout's error line, which resetInput clears.
 */
package com.quanerex.android.secureinputs.presentation.components

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher
import com.quanerex.android.secureinputs.core.interfaces.SecureInput
import com.quanerex.android.secureinputs.core.interfaces.SecureInputEvent
import com.quanerex.android.secureinputs.model.SecureInputModel
import com.quanerex.android.secureinputs.presentation.components.textfield.SecureInputFieldStyle
import com.quanerex.android.secureinputs.presentation.extensions.getInputText
import com.quanerex.android.secureinputs.presentation.extensions.onlyNumbers
import com.quanerex.android.secureinputs.presentation.extensions.removeSpaces

/**
 * Base of the inputs drawn with a material text field. Subclasses read their XML attributes in
 * setUpAttrs and attach their listeners in addOnEventsListener.
 */
abstract class SecureInputsTextSimple<T : SecureInputModel, E : SecureInputEvent> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SecureInput<T, E> {

    protected val textField: TextField
    protected var inputEvent: E? = null
    protected var maskWatcher: TextFieldMaskWatcher? = null
    private var helperText = ""
    private var messageError = ""

    /**
     * The typed text without the mask spaces.
     */
    val value: String
        get() = textField.input.getInputText().removeSpaces()

    /**
     * Length of the shown text, mask characters included.
     */
    val length: Int
        get() = textField.input.length()

    init {
        val inputLayout = TextInputLayout(context)
        val input = TextInputEditText(inputLayout.context)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        // The edit text must be a child of the layout for the layout to manage its hint, helper
        // and error.
        inputLayout.addView(input)
        addView(inputLayout)
        textField = TextField(inputLayout, input)
    }

    override fun setEventListener(event: E) {
        inputEvent = event
    }

    protected abstract fun setUpAttrs(attrs: AttributeSet?)

    protected abstract fun addOnEventsListener()

    fun setStyle(style: SecureInputFieldStyle) {
        if (style == SecureInputFieldStyle.OUTLINE) {
            // Removing the edit text's own background leaves only the outline box; any other style
            // leaves the field unchanged.
            textField.input.background = null
            textField.inputLayout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
        }
    }

    fun setPlaceholder(placeholder: String) {
        // An empty string is turned into null so that no placeholder is shown at all.
        textField.inputLayout.placeholderText = placeholder.ifEmpty { null }
    }

    fun setPlaceholderAppearance(@StyleRes appearance: Int?) {
        appearance?.let { textField.inputLayout.placeholderTextAppearance = it }
    }

    fun setTextColor(@ColorInt color: Int?) {
        color?.let { textField.input.setTextColor(it) }
    }

    fun setTextAppearance(@StyleRes appearance: Int?) {
        appearance?.let { TextViewCompat.setTextAppearance(textField.input, it) }
    }

    fun setClearButtonMode(isShown: Boolean) {
        // Passing false removes any end icon, including a custom one from setIconRight, and
        // passing true replaces it with the clear button; whichever call comes last wins.
        textField.inputLayout.endIconMode = if (isShown) TextInputLayout.END_ICON_CLEAR_TEXT else TextInputLayout.END_ICON_NONE
    }

    fun setBackgroundColor(@ColorInt color: Int?) {
        // Colors the whole FrameLayout, not just the input; null keeps the current background.
        color?.let { super.setBackgroundColor(it) }
    }

    fun setIconLeft(@DrawableRes icon: Int?) {
        icon?.let { textField.inputLayout.setStartIconDrawable(it) }
    }

    fun setIconRight(@DrawableRes icon: Int?) {
        icon?.let {
            // The mode is set to custom first, then the drawable; a later setClearButtonMode call
            // replaces this icon.
            textField.inputLayout.endIconMode = TextInputLayout.END_ICON_CUSTOM
            textField.inputLayout.setEndIconDrawable(it)
        }
    }

    fun setLabel(label: String) {
        textField.inputLayout.hint = label.ifEmpty { null }
    }

    fun setHelper(helper: String) {
        helperText = helper
        // helperText keeps "", while the layout gets null so that the helper line is hidden.
        textField.inputLayout.helperText = helper.ifEmpty { null }
    }

    /**
     * Returns the stored text, which is "" when no helper was set.
     */
    fun getHelper(): String = helperText

    /**
     * Shown by showError when it gets no message of its own.
     */
    fun setMessageError(messageError: String) {
        this.messageError = messageError
    }

    fun showError(message: String) {
        // An empty message falls back to the text from setMessageError.
        textField.inputLayout.error = message.ifEmpty { messageError }
    }

    fun resetInput() {
        // Only the error is cleared; unlike SecureInputsTextField, the helper is left as it is.
        textField.inputLayout.error = null
    }

    /**
     * Sets the digits again so the current mask watcher formats them; digits beyond the mask are
     * dropped.
     */
    protected fun configureMaskTextInput(mask: String) {
        // The number of '#' in the mask caps the digits kept; for example, with mask "### ###"
        // (six '#') and 8 digits typed, the first 6 are set again.
        textField.input.setText(textField.input.getInputText().onlyNumbers().take(mask.count { it == '#' }))
    }

    class TextField(val inputLayout: TextInputLayout, val input: TextInputEditText)
}
