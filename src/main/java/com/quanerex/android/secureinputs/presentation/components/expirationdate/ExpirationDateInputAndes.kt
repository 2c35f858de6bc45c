/*
 * Month/year entry field built on SecureInputsTextField that reports validity and first-touch
 * events to an ExpirationDateEvent listener. XML attributes set the label, helper, error text and
 * input mask. A touch while the view lacks focus arms isTouched; the next focus change on the
 * inner input sends Touch once and clears the flag. validateInput runs isValidDate on the inner
 * input and sends Filled with the result.
 */
package com.quanerex.android.secureinputs.presentation.components.expirationdate

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.model.expirationdate.ExpirationDate
import com.quanerex.android.secureinputs.presentation.components.ExpirationDateInput
import com.quanerex.android.secureinputs.presentation.components.SecureInputsTextField

private const val DEFAULT_MASK = "##/##"

internal class ExpirationDateInputAndes @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SecureInputsTextField<ExpirationDate, ExpirationDateEvent>(context, attrs), ExpirationDateInput {

    private var isTouched = false

    init {
        setUpAttrs(attrs)
        addOnEventsListener()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // hasFocus is also true when a child holds focus, so touches on an already focused field
        // do not re-arm the flag.
        if (!hasFocus()) isTouched = true
        return super.dispatchTouchEvent(ev)
    }

    override fun setUpAttrs(attrs: AttributeSet?) {
        // With null attrs nothing here runs, so neither the texts nor the default mask are
        // configured.
        attrs?.let {
            val attributes = context.theme.obtainStyledAttributes(
                it,
                R.styleable.SecureInputsExpirationDate,
                0,
                0
            )
            val labelAttr =
                attributes.getString(R.styleable.SecureInputsExpirationDate_secure_inputs_label)
            setLabel(labelAttr ?: "")
            val helperAttr =
                attributes.getString(R.styleable.SecureInputsExpirationDate_secure_inputs_helper)
            setHelper(helperAttr ?: "")
            val messageAttr =
                attributes.getString(R.styleable.SecureInputsExpirationDate_secure_inputs_message_error)
            setMessageError(messageAttr ?: "")
            configure(
                ExpirationDate(
                    mask = attributes.getString(R.styleable.SecureInputsExpirationDate_secure_inputs_mask)
                        ?: DEFAULT_MASK
                )
            )
        }
    }

    override fun validateInput() {
        val isValid = binding.input.isValidDate()
        inputEvent?.onEvent(EventExpirationDate.Filled(isValid))
    }

    private fun addOnEventsListener() {
        binding.input.setOnFocusChangeListener { _, hasFocused ->
            if (isTouched) {
                isTouched = false
                inputEvent?.onEvent(EventExpirationDate.Touch)
            }
            if (hasFocused) {
                // Puts the cursor after the trimmed text, so typing resumes at the end of what was
                // already entered.
                binding.input.setSelection(binding.input.text.toString().trim().length)
            }
        }
    }
}
