/*
 * Base input that wraps an AndesTextfield, added as its child when the view is built. configure
 * sets the length cap, then attaches either the mask watcher or a plain TextWatcher; both send
 * every text change to validateInput. configure then calls validateInput once for the text already
 * there. helperText and messageError remember the texts that resetInput and showError switch
 * between. inputEvent holds the listener from setEventListener for subclasses to notify. A
 * listener set after configure is not in place for configure's own validateInput call.
 */
package com.quanerex.android.secureinputs.presentation.components

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.FrameLayout
import com.quanerex.android.andesui.textfield.AndesTextfield
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher
import com.quanerex.android.andesui.textfield.state.AndesTextfieldState
import com.quanerex.android.secureinputs.core.interfaces.SecureInput
import com.quanerex.android.secureinputs.core.interfaces.SecureInputEvent
import com.quanerex.android.secureinputs.model.SecureInputModel
import com.quanerex.android.secureinputs.presentation.extensions.inputText
import com.quanerex.android.secureinputs.presentation.extensions.removeSpaces

/**
 * Base of the inputs drawn with the andes text field. Subclasses read their XML attributes in
 * setUpAttrs and decide in validateInput which events the text produces.
 */
abstract class SecureInputsTextField<T : SecureInputModel, E : SecureInputEvent> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), SecureInput<T, E> {

    /**
     * Created in the property initializer, so the text field exists before init runs and before
     * any subclass code runs.
     */
    protected val binding = Binding(AndesTextfield(context).also { addView(it) })
    protected var inputEvent: E? = null
    private var helperText = ""
    private var messageError = ""

    /**
     * The typed text without the mask spaces.
     */
    val value: String
        get() = binding.input.inputText.removeSpaces()

    /**
     * Length of the shown text, mask characters included.
     */
    val length: Int
        get() = binding.input.inputText.length

    init {
        binding.input.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /**
     * The length caps the text; a mask formats it, otherwise every change is validated as it is.
     */
    override fun configure(model: T) {
        // Without a length there is no cap; for example, a length of 19 stops input at 19
        // characters.
        model.length?.let { binding.input.setTextFilters(arrayOf(InputFilter.LengthFilter(it))) }
        val mask = model.mask
        if (mask != null) {
            setMask(mask)
        } else {
            binding.input.textWatcher = object : TextWatcher {
                override fun afterTextChanged(text: Editable) = validateInput()

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
            }
        }
        // Validates the text already present before configure, for example text set through
        // setDefaultText.
        validateInput()
    }

    override fun setEventListener(event: E) {
        inputEvent = event
    }

    protected abstract fun setUpAttrs(attrs: AttributeSet?)

    protected abstract fun validateInput()

    open fun setMask(mask: String) {
        binding.input.setTextFieldMask(mask, onTextChange = object : TextFieldMaskWatcher.OnTextChange {
            // The formatted string passed in is not used; validateInput reads the field itself.
            override fun onChange(string: String) = validateInput()
        })
    }

    fun setLabel(label: String?) = binding.input.setLabel(label)

    fun setHelper(helper: String?) {
        // Null becomes "" so that resetInput can put back an empty helper.
        helperText = helper.orEmpty()
        binding.input.setHelper(helper)
    }

    fun setPlaceholder(placeholder: String?) = binding.input.setPlaceholder(placeholder)

    /**
     * Shown by showError when it gets no message of its own.
     */
    fun setMessageError(messageError: String?) {
        this.messageError = messageError.orEmpty()
    }

    fun setDefaultText(text: String) = binding.input.setText(text)

    fun showError(message: String) {
        // An empty message falls back to messageError; for example, showError("") after
        // setMessageError("Invalid") shows "Invalid".
        binding.input.setHelper(message.ifEmpty { messageError })
        binding.input.state = AndesTextfieldState.ERROR
    }

    fun resetInput() {
        // Restores the helper from the last setHelper call, or "" if there was none.
        binding.input.setHelper(helperText)
        binding.input.state = AndesTextfieldState.IDLE
    }

    class Binding(val input: AndesTextfield)
}
