/*
 * Month/year entry field on SecureInputsTextSimple that formats typing through a mask watcher and
 * reports each change to an ExpirationDateEvent listener. configure sets a date keyboard, caps the
 * length at the mask size and swaps in a fresh TextFieldMaskWatcher whose callback runs
 * validateDate. XML attributes style the field and supply the mask, falling back to "##/##". Touch
 * handling matches the Andes variant: a touch while unfocused arms isTouched, and the next focus
 * change sends Touch once.
 */
@file:JvmName("ExpirationDateInputSimpleKt")

package com.quanerex.android.secureinputs.presentation.components.expirationdate

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher
import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.model.expirationdate.ExpirationDate
import com.quanerex.android.secureinputs.presentation.commons.mapToStyle
import com.quanerex.android.secureinputs.presentation.components.ExpirationDateInput
import com.quanerex.android.secureinputs.presentation.components.SecureInputsTextSimple
import com.quanerex.android.secureinputs.presentation.extensions.getColor
import com.quanerex.android.secureinputs.presentation.extensions.getInputText
import com.quanerex.android.secureinputs.presentation.extensions.getResource

private const val DEFAULT_MASK = "##/##"

/**
 * Expiration date as MM/YY. Every change reports Filled with whether the date is a valid month
 * that has not passed; a full but invalid date also shows the error message.
 */
class ExpirationDateInputSimple @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SecureInputsTextSimple<ExpirationDate, ExpirationDateEvent>(context, attrs), ExpirationDateInput {

    private var isTouched = false

    init {
        setUpAttrs(attrs)
        addOnEventsListener()
    }

    override fun configure(model: ExpirationDate) {
        // A date keyboard: the number one of the base drops the mask's "/" as the watcher puts it in.
        textField.input.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
        // The cap equals the mask length: five characters for "##/##", counting the slash.
        textField.input.filters = arrayOf(InputFilter.LengthFilter(model.mask.length))
        // Removing the previous watcher keeps repeated configure calls from stacking watchers that
        // would each reformat and validate the same edit.
        maskWatcher?.let { textField.input.removeTextChangedListener(it) }
        maskWatcher = TextFieldMaskWatcher(model.mask, object : TextFieldMaskWatcher.OnTextChange {
            // A date counts as complete only at full mask length: "12/2" gives false and "12/25"
            // gives true.
            override fun onChange(string: String) = validateDate(string.length == model.mask.length)
        }).also { textField.input.addTextChangedListener(it) }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!hasFocus()) isTouched = true
        return super.dispatchTouchEvent(ev)
    }

    override fun setUpAttrs(attrs: AttributeSet?) {
        val mask = attrs?.let { attributeSet ->
            context.theme.obtainStyledAttributes(attributeSet, R.styleable.SecureInputsExpirationDateSimple, 0, 0).run {
                setStyle(getInt(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_style, 0).mapToStyle())
                setPlaceholder(getString(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_placeholder).orEmpty())
                setPlaceholderAppearance(getResource(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_placeholder_appearance))
                setTextColor(getColor(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_text_color))
                setTextAppearance(getResource(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_text_appearance))
                setClearButtonMode(getBoolean(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_clear_button_mode, false))
                setBackgroundColor(getColor(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_background_color))
                setIconLeft(getResource(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_icon_left))
                setIconRight(getResource(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_icon_right))
                setLabel(getString(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_label).orEmpty())
                setHelper(getString(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_helper).orEmpty())
                setMessageError(getString(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_message_error).orEmpty())
                // The mask is read last because recycle runs right after getString returns it;
                // every other attribute must be read before this line.
                getString(R.styleable.SecureInputsExpirationDateSimple_secure_inputs_mask).also { recycle() }
            }
        }
        // mask is null when attrs is null or the attribute is unset; both cases, and an empty
        // string, fall back to DEFAULT_MASK, so configure always runs.
        configure(ExpirationDate(mask.orEmpty().ifEmpty { DEFAULT_MASK }))
    }

    override fun addOnEventsListener() {
        textField.input.setOnFocusChangeListener { _, hasFocus ->
            if (isTouched) {
                isTouched = false
                inputEvent?.onEvent(EventExpirationDate.Touch)
            }
            if (hasFocus) {
                textField.input.setSelection(textField.input.getInputText().trim().length)
            }
        }
    }

    private fun validateDate(isComplete: Boolean) {
        val isValid = textField.input.isValidDate()
        // An incomplete date never shows the error, while a complete invalid one does; every other
        // case resets the field.
        if (isComplete && !isValid) showError("") else resetInput()
        // Filled is sent on every change, so partial input reports false without showing an error.
        inputEvent?.onEvent(EventExpirationDate.Filled(isValid))
    }
}
