/*
 * Security code entry view: a ConstraintLayout that inflates an AndesTextfieldCode layout into
 * itself and forwards its callbacks to one SecurityCodeEvent listener. Every text change sends
 * Length with the current character count and clears any error, and completion changes send
 * Filled. XML attributes set the label, helper, error text and code length, which is three when
 * unset. Callers drive the error state through showError and resetInput.
 */
package com.quanerex.android.secureinputs.presentation.components.securitycode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.quanerex.android.andesui.textfield.AndesTextfieldCode
import com.quanerex.android.andesui.textfield.state.AndesTextfieldCodeState
import com.quanerex.android.andesui.textfield.style.AndesTextfieldCodeStyle
import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.core.interfaces.SecureInput
import com.quanerex.android.secureinputs.databinding.SecureInputsSecurityCodeInputAndesBinding
import com.quanerex.android.secureinputs.model.securitycode.SecurityCode
import com.quanerex.android.secureinputs.presentation.commons.mapToAndesLength
import com.quanerex.android.secureinputs.presentation.components.SecurityCodeInput
import com.quanerex.android.secureinputs.presentation.extensions.showKeyboard

private const val DEFAULT_SECURITY_CODE_LENGTH = 3

internal class SecurityCodeInputAndes @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), SecureInput<SecurityCode, SecurityCodeEvent>,
    SecurityCodeInput {

    private val binding: SecureInputsSecurityCodeInputAndesBinding
    /**
     * Only one listener is held; setEventListener replaces it, and events raised before the first
     * call are dropped.
     */
    private var securityCodeAction: SecurityCodeEvent? = null

    /**
     * The setter pushes the text to the inner field at once, showing null as empty.
     */
    var label: String? = null
        set(value) {
            field = value
            setInputLabel(value ?: "")
        }

    var helper: String? = null
        set(value) {
            field = value
            setInputHelper(value ?: "")
        }

    /**
     * Only stored: showError falls back to it when called with an empty message.
     */
    var messageError: String? = null

    private val length: Int
        get() = value.length

    internal val value: String
        get() = binding.input.text.toString()

    init {
        // Must come first, because setUpAttrs assigns label and helper, and their setters write to
        // binding.input.
        binding = inflate(context)
        setUpAttrs(attrs)
        addAndesOnCompleteListener()
    }

    override fun configure(model: SecurityCode) {
        setLength(model.length.mapToAndesLength())
    }

    override fun setEventListener(event: SecurityCodeEvent) {
        securityCodeAction = event
    }

    fun showError(errorMessage: String) {
        // An empty argument selects messageError, and a null messageError becomes an empty helper.
        binding.input.setHelper(errorMessage.ifEmpty { messageError ?: "" })
        setState(AndesTextfieldCodeState.ERROR)
    }

    fun resetInput() {
        // Restores the configured helper text in place of any error message.
        binding.input.setHelper(helper)
        setState(AndesTextfieldCodeState.IDLE)
    }

    fun inputRequestFocus() {
        binding.input.requestFocus()
        binding.input.showKeyboard()
    }

    private fun inflate(context: Context): SecureInputsSecurityCodeInputAndesBinding {
        return SecureInputsSecurityCodeInputAndesBinding.inflate(
            LayoutInflater.from(context),
            this
        )
    }

    private fun addAndesOnCompleteListener() {
        binding.input.setOnCompleteListener(object : AndesTextfieldCode.OnCompletionListener {
            override fun onComplete(isFull: Boolean) {
                securityCodeAction?.onEvent(EventSecurityCode.Filled(isFull))
            }
        })

        binding.input.setOnTextChangeListener(object : AndesTextfieldCode.OnTextChangeListener {
            override fun onChange(text: String) {
                securityCodeAction?.onEvent(EventSecurityCode.Length(length))
                // Any edit clears the error state, so an error set by showError lasts only until
                // the next text change.
                resetInput()
            }
        })
    }

    private fun setUpAttrs(attrs: AttributeSet?) {
        // With null attrs no texts are set and configure is not called here.
        attrs?.let {
            val attributes = context.theme.obtainStyledAttributes(
                it,
                R.styleable.SecureInputsSecurityCode,
                0,
                0
            )
            label =
                attributes.getString(R.styleable.SecureInputsSecurityCode_secure_inputs_label) ?: ""
            helper =
                attributes.getString(R.styleable.SecureInputsSecurityCode_secure_inputs_helper) ?: ""
            messageError =
                attributes.getString(R.styleable.SecureInputsSecurityCode_secure_inputs_message_error) ?: ""
            configure(
                SecurityCode(
                    length = attributes.getInt(
                        R.styleable.SecureInputsSecurityCode_secure_inputs_length,
                        DEFAULT_SECURITY_CODE_LENGTH
                    )
                )
            )
        }
    }

    private fun setInputHelper(helper: String) {
        binding.input.setHelper(helper)
    }

    private fun setLength(codeStyle: AndesTextfieldCodeStyle) {
        binding.input.setStyle(codeStyle)
    }

    private fun setInputLabel(label: String) {
        binding.input.setLabel(label)
    }

    private fun setState(state: AndesTextfieldCodeState) {
        binding.input.setState(state)
    }
}
