/*
 * Builds a security-code text field on SecureInputsTextField whose expected length comes from XML
 * attributes or from configure. Construction reads the attributes and then calls configure.
 * configure stores the model, reports whether the input is filled, and shows a padlock icon on the
 * right. A touch on the view while it has no focus sets a flag, and the next focus change turns
 * that flag into one Touch event.
 */
package com.quanerex.android.secureinputs.presentation.components.securitycode

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.model.securitycode.SecurityCode
import com.quanerex.android.secureinputs.presentation.components.SecureInputsTextField
import com.quanerex.android.secureinputs.presentation.components.SecurityCodeInput
import com.quanerex.android.secureinputs.presentation.extensions.isCompleted

/**
 * Used when the layout gives no secure_inputs_length, so a field declared without that attribute
 * expects three characters.
 */
private const val DEFAULT_SECURITY_CODE_LENGTH = 3

class SecurityCodeInputAndesPlain(context: Context, attrs: AttributeSet? = null) :
    SecureInputsTextField<SecurityCode, SecurityCodeEvent>(context, attrs),
    SecurityCodeInput {

    /**
     * Set by a touch while the view has no focus and cleared by the focus listener, so each such
     * touch yields at most one Touch event.
     */
    private var isTouched: Boolean = false
    /**
     * Stays null when the view is built without attributes, and validateInput then treats the
     * expected length as 0.
     */
    private var securityCode: SecurityCode? = null

    init {
        setUpAttrs(attrs)
        addOnEventsListener()
    }

    override fun configure(model: SecurityCode) {
        super.configure(model)
        securityCode = model
        // Runs on every configure, including the one made from attributes during construction. The
        // events go through safe calls, so they are dropped while inputEvent is null.
        validateInput()
        setRightIcon()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (!hasFocus()) isTouched = true
        return super.dispatchTouchEvent(ev)
    }

    override fun setUpAttrs(attrs: AttributeSet?) {
        attrs?.let { attributeSet ->
            context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.SecureInputsSecurityCode,
                0,
                0
            ).apply {
                val label = getString(R.styleable.SecureInputsSecurityCode_secure_inputs_label).orEmpty()
                setLabel(label)

                val helper = getString(R.styleable.SecureInputsSecurityCode_secure_inputs_helper).orEmpty()
                setHelper(helper)

                val messageError = getString(R.styleable.SecureInputsSecurityCode_secure_inputs_message_error).orEmpty()
                setMessageError(messageError)

                val length = getInt(R.styleable.SecureInputsSecurityCode_secure_inputs_length, DEFAULT_SECURITY_CODE_LENGTH)

                val model = SecurityCode(length)
                configure(model)
                securityCode = model
            }
        }
    }

    override fun validateInput() {
        // The expected length is the model's length converted to Int, or 0 when there is no model
        // or no length.
        binding.input.isCompleted(securityCode?.length?.toInt() ?: 0).let {
            inputEvent?.onEvent(EventSecurityCode.Filled(it))
            inputEvent?.onEvent(EventSecurityCode.Length(length))
        }
    }

    private fun addOnEventsListener() {
        binding.input.setOnFocusChangeListener { _, hasFocus ->
            if (isTouched) {
                isTouched = false
                inputEvent?.onEvent(EventSecurityCode.Touch)
            }

            if (hasFocus) {
                // Puts the cursor at the trimmed text length. For text "12" the cursor lands after
                // the "2", so typing continues at the end.
                binding.input.setSelection(binding.input.text.toString().trim().length)
            }
        }
    }

    private fun setRightIcon() {
        // Sets the padlock drawable with no second drawable or content description, and passes it
        // as not enabled.
        binding.input.setRightIcon(
            ContextCompat.getDrawable(context, R.drawable.secure_inputs_padlock),
            null,
            contentDescription = null,
            isEnabled = false
        )
    }
}
