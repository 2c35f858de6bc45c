/*
 * Builds a security-code field on SecureInputsTextSimple, styles it from many XML attributes, and
 * caps how many characters can be entered with a length filter taken from the model. Construction
 * reads the attributes, applies style, texts, colors and icons, and then calls configure with a
 * SecurityCode of the configured length. After each edit, a text watcher reapplies the helper text
 * and reports whether the field holds the expected number of characters. Validation runs only on
 * edits, not in configure. A touch while the view has no focus is turned into one Touch event at
 * the next focus change.
 */
package com.quanerex.android.secureinputs.presentation.components.securitycode

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.model.securitycode.SecurityCode
import com.quanerex.android.secureinputs.presentation.commons.mapToStyle
import com.quanerex.android.secureinputs.presentation.components.SecureInputsTextSimple
import com.quanerex.android.secureinputs.presentation.components.SecurityCodeInput
import com.quanerex.android.secureinputs.presentation.extensions.getColor
import com.quanerex.android.secureinputs.presentation.extensions.getResource
import com.quanerex.android.secureinputs.presentation.extensions.isCompleted

/**
 * Length used when the layout has no secure_inputs_length attribute.
 */
private const val DEFAULT_SECURITY_CODE_SIMPLE = 3

class SecurityCodeInputSimple(context: Context, attrs: AttributeSet? = null) :
    SecureInputsTextSimple<SecurityCode, SecurityCodeEvent>(context, attrs),
    SecurityCodeInput {

    /**
     * Raised by dispatchTouchEvent when the view has no focus, and consumed and reset by the focus
     * listener on the next focus change, whether gained or lost.
     */
    private var isTouched: Boolean = false

    private var securityCode: SecurityCode? = null

    init {
        setUpAttrs(attrs)
        addOnEventsListener()
    }

    /**
     * Does not call super.configure. Only the input filter and the stored model change, and no
     * Filled or Length event is sent until the text changes.
     */
    override fun configure(model: SecurityCode) {
        // A missing length maps to 0, which gives a LengthFilter that accepts no characters.
        setLength(model.length?.toInt() ?: 0)
        securityCode = model
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!hasFocus()) isTouched = true
        return super.dispatchTouchEvent(ev)
    }

    private fun validateSecurityCode() {
        // Sends Filled with the completion result for the model's length, then Length. Without a
        // model the expected length is 0.
        textField.input.isCompleted(
            securityCode?.length?.toInt() ?: 0
        ).let {
            inputEvent?.onEvent(EventSecurityCode.Filled(it))
            inputEvent?.onEvent(EventSecurityCode.Length(length))
        }
    }

    override fun setUpAttrs(attrs: AttributeSet?) {
        attrs?.let { attributeSet ->
            context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.SecureInputsSecurityCodeSimple,
                0,
                0
            ).apply {
                // An absent style attribute is read as 0 before it goes through mapToStyle.
                val style = getInt(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_style, 0).mapToStyle()
                setStyle(style)

                val placeholder = getString(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_placeholder).orEmpty()
                setPlaceholder(placeholder)

                val placeholderAppearance = getResource(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_placeholder_appearance)
                setPlaceholderAppearance(placeholderAppearance)

                val textColor = getColor(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_text_color)
                setTextColor(textColor)

                val textAppearance = getResource(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_text_appearance)
                setTextAppearance(textAppearance)

                // The clear button stays hidden unless the attribute is set to true.
                val isClearButtonShown = getBoolean(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_clear_button_mode, false)
                setClearButtonMode(isClearButtonShown)

                val backgroundColor = getColor(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_background_color)
                setBackgroundColor(backgroundColor)

                val iconLeft = getResource(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_icon_left)
                setIconLeft(iconLeft)

                val iconRight = getResource(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_icon_right)
                setIconRight(iconRight)

                val label = getString(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_label).orEmpty()
                setLabel(label)

                val messageError = getString(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_message_error).orEmpty()
                setMessageError(messageError)

                val helper = getString(R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_helper).orEmpty()
                setHelper(helper)

                val length = getInt(
                    R.styleable.SecureInputsSecurityCodeSimple_secure_inputs_length,
                    DEFAULT_SECURITY_CODE_SIMPLE
                )

                val model = SecurityCode(length)
                // configure installs the length filter from this model, so the attribute length
                // takes effect before the text watcher is attached in init.
                configure(model)
                securityCode = model
            }
        }
    }

    private fun setLength(length: Int) {
        // Replaces the whole filter array, so any filter set earlier on the input is dropped. With
        // length 4, a fifth typed character is rejected and a longer paste is cut to fit.
        textField.input.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    override fun addOnEventsListener() {
        textField.input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // Reapplies the current helper text on every edit, before the completion check
                // runs.
                setHelper(getHelper())
                validateSecurityCode()
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        textField.input.setOnFocusChangeListener { _, hasFocus ->
            if (isTouched) {
                isTouched = false
                inputEvent?.onEvent(EventSecurityCode.Touch)
            }

            if (hasFocus) {
                // Moves the cursor to the end of the trimmed text whenever the input gains focus.
                // For "123" it goes to position 3.
                textField.input.setSelection(textField.input.text.toString().trim().length)
            }
        }
    }
}
