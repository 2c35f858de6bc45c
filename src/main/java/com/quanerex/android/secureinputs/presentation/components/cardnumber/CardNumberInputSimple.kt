/*
 * Implements a card-number text field that reads its style, texts and mask from XML attributes on
 * construction and limits input to the mask's length. Each masked text change goes from the mask
 * watcher to configureInternalInput, which sets the right-side clear icon, reports a completed
 * BIN, reruns validation and emits length and last-digits events through inputEvent. configure
 * stores the extra validations and the Luhn flag, and later keystrokes reuse them. setMask writes
 * maxLength and maxLengthWithoutSpace, which validation and sendLastFourDigits read. A key
 * listener reports BinDeleted when delete is pressed while the field holds between one and seven
 * digits.
 */
package com.quanerex.android.secureinputs.presentation.components.cardnumber

import android.content.Context
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher
import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.model.cardnumber.CardNumber
import com.quanerex.android.secureinputs.presentation.commons.mapToStyle
import com.quanerex.android.secureinputs.presentation.components.CardNumberInput
import com.quanerex.android.secureinputs.presentation.components.SecureInputsTextSimple
import com.quanerex.android.secureinputs.presentation.extensions.getBinCompleted
import com.quanerex.android.secureinputs.presentation.extensions.getColor
import com.quanerex.android.secureinputs.presentation.extensions.getInputText
import com.quanerex.android.secureinputs.presentation.extensions.getResource
import com.quanerex.android.secureinputs.presentation.extensions.onlyNumbers
import com.quanerex.android.secureinputs.presentation.extensions.removeSpaces
import com.quanerex.android.secureinputs.presentation.extensions.addRightCheckDrawable
import com.quanerex.android.secureinputs.presentation.extensions.addRightCleanIconDrawable

private const val DEFAULT_LUHN_VALIDATION = true
/**
 * A delete key press reports BinDeleted only while the digit count is below this value.
 */
private const val MIN_LENGTH_BIN = 8
private const val LENGTH_LAST_DIGITS = 4
/**
 * The default mask has 19 characters including three spaces, so it allows 16 digits.
 */
private const val DEFAULT_MASK = "#### #### #### ####"

@Suppress("TooManyFunctions")
internal class CardNumberInputSimple
constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SecureInputsTextSimple<CardNumber, CardNumberEvent>(context, attrs),
    CardNumberInput {

    // This flag and the validations list below are replaced on each configure call and reused on
    // every later text change.
    private var hasLuhnValidation: Boolean = DEFAULT_LUHN_VALIDATION
    private var validations: List<Validation> = emptyList()
    // Holds the mask length including spaces, which is the target for the Complete check; it stays
    // 0 until a mask is set.
    private var maxLength: Int = 0
    // Holds the mask length with spaces removed, for example 16 for the default mask;
    // sendLastFourDigits reads it.
    private var maxLengthWithoutSpace: Int = 0

    init {
        setUpAttrs(attrs)
        addOnEventsListener()
    }

    // The mask is applied before validating, so maxLength already matches the new mask when the
    // current text is checked.
    override fun configure(model: CardNumber) {
        setMask(model.mask.orEmpty())
        validationInput(model.validations, model.hasLuhnValidation)
    }

    override fun setUpAttrs(attrs: AttributeSet?) {
        // Without attributes none of this runs, so no mask watcher is installed and both lengths
        // stay 0 until configure sets a mask.
        attrs.takeIf { it != null }?.let { attributeSet ->

            val typeArray = context.theme.obtainStyledAttributes(
                attributeSet,
                R.styleable.SecureInputsCardNumberSimple,
                0,
                0
            )

            setStyle(
                typeArray.getInt(
                    R.styleable.SecureInputsCardNumberSimple_secure_inputs_style,
                    0
                ).mapToStyle()
            )
            setPlaceholder(
                typeArray
                    .getString(R.styleable.SecureInputsCardNumberSimple_secure_inputs_placeholder)
                    .orEmpty()
            )
            setPlaceholderAppearance(
                typeArray.getResource(R.styleable.SecureInputsCardNumberSimple_secure_inputs_placeholder_appearance)
            )
            setTextColor(typeArray.getColor(R.styleable.SecureInputsCardNumberSimple_secure_inputs_text_color))
            setTextAppearance(
                typeArray.getResource(R.styleable.SecureInputsCardNumberSimple_secure_inputs_text_appearance)
            )
            setClearButtonMode(
                typeArray.getBoolean(
                    R.styleable.SecureInputsCardNumberSimple_secure_inputs_clear_button_mode,
                    false
                )
            )
            setBackgroundColor(typeArray.getColor(R.styleable.SecureInputsCardNumberSimple_secure_inputs_background_color))
            setIconLeft(typeArray.getResource(R.styleable.SecureInputsCardNumberSimple_secure_inputs_icon_left))
            setIconRight(typeArray.getResource(R.styleable.SecureInputsCardNumberSimple_secure_inputs_icon_right))
            setLabel(typeArray.getString(R.styleable.SecureInputsCardNumberSimple_secure_inputs_label).orEmpty())
            setHelper(typeArray.getString(R.styleable.SecureInputsCardNumberSimple_secure_inputs_helper)
                .orEmpty())
            setMessageError(
                typeArray
                    .getString(R.styleable.SecureInputsCardNumberSimple_secure_inputs_message_error)
                    .orEmpty()
            )

            // The mask is read last, and an empty or missing value falls back to DEFAULT_MASK
            // inside setMask.
            setMask(
                typeArray
                    .getString(R.styleable.SecureInputsCardNumberSimple_secure_inputs_mask)
                    .orEmpty()
            )
        }
    }

    override fun addOnEventsListener() {
        textField.input.apply {
            // Returning false lets the key keep its default handling, so the delete still happens.
            // The text is read as it stands when the key event arrives, for example "1234 567" (7
            // digits) reports BinDeleted, while an empty field reports nothing.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    val charactersWithoutSpace = getInputText().removeSpaces()

                    if (charactersWithoutSpace.length < MIN_LENGTH_BIN && charactersWithoutSpace.isNotEmpty()) {
                        inputEvent?.onEvent(EventNumber.BinDeleted)
                    }
                }
                false
            }
        }
    }

    private fun validationInput(validations: List<Validation>, hasLuhnValidation: Boolean) {
        this.validations = validations
        this.hasLuhnValidation = hasLuhnValidation

        // trim only strips the ends, so the mask spaces stay in the text, matching maxLength,
        // which also counts spaces.
        val textFiled = textField.input.text.toString().trim()

        // The chain runs ExtraValidation, then Complete against maxLength, then Luhn; failures
        // route to showError, and a Luhn success also shows the check icon.
        val isValid = ValidationHelper.validateWith(
            ValidationType.ExtraValidation(textFiled, this.validations),
            onSuccess = { resetInput() },
            onFailure = { showError(it) },
        ).validateWith(
            ValidationType.Complete(textFiled, maxLength)
        ).validateWith(
            ValidationType.Luhn(textFiled, hasLuhnValidation),
            onSuccess = {
                resetInput()
                textField.input.addRightCheckDrawable(R.drawable.secure_inputs_icon_check)
            },
            onFailure = { showError(it) },
        ).validate()

        // InputValid is emitted after every validation pass, including the one triggered by
        // configure.
        inputEvent?.onEvent(EventNumber.InputValid(isValid))
    }

    private fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    private fun setMask(mask: String) {
        val cardNumberMask = mask.ifEmpty { DEFAULT_MASK }
        val maxLength = cardNumberMask.length

        setMaxLength(maxLength)
        // The length filter counts mask spaces too, so the default mask caps the field at 19
        // characters.
        textField.input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        maxLengthWithoutSpace = cardNumberMask.removeSpaces().length
        // The previous watcher is detached before a new one is added, so only one watcher formats
        // the text after a mask change.
        if (maskWatcher != null) {
            textField.input.removeTextChangedListener(maskWatcher as TextWatcher)
            addMaskWatcher(cardNumberMask)
            configureMaskTextInput(cardNumberMask)
            return
        }
        addMaskWatcher(cardNumberMask)
    }

    private fun addMaskWatcher(cardNumberMask: String) {
        maskWatcher = TextFieldMaskWatcher(cardNumberMask, object : TextFieldMaskWatcher.OnTextChange {
            override fun onChange(text: String) {
                // Empty text gets the plain clear icon; otherwise only the digits are passed on
                // along with the mask's digit count.
                if (text.isNotEmpty()) {
                    val textChange = textField.input.text.toString().onlyNumbers()
                    val lengthMask = cardNumberMask.removeSpaces().length

                    configureInternalInput(textChange, lengthMask)
                } else {
                    textField.input.addRightCleanIconDrawable(precondition = ::resetInput)
                }
            }
        })
        textField.input.addTextChangedListener(maskWatcher as TextWatcher)
    }

    private fun configureInternalInput(textChange: String, lengthMask: Int) {
        // When digits are present, the clear icon also reports BinDeleted after resetting the
        // input.
        if (textChange.isNotEmpty()) {
            textField.input.addRightCleanIconDrawable(
                com.quanerex.android.andesui.R.drawable.andes_ui_close_16,
                precondition = {
                    resetInput()
                    inputEvent?.onEvent(EventNumber.BinDeleted)
                }
            )
        } else {
            textField.input.addRightCleanIconDrawable(precondition = ::resetInput)
        }

        // The callback's value is forwarded unchanged as BinCompleted.
        textChange.getBinCompleted(lengthMask) {
            inputEvent?.onEvent(EventNumber.BinCompleted(it))
        }

        // Revalidation uses the rules stored by the last configure call, or an empty list and the
        // default Luhn flag if configure was never called.
        validationInput(validations, hasLuhnValidation)
        inputEvent?.onEvent(EventNumber.Length(length))
        sendLastFourDigits(textChange)
    }

    // With the default mask, lastDigits is 12 and diff is negative once length is over 12, so
    // drop(12) sends the digits from the thirteenth onward; 14 digits send two and 16 send four.
    // Nothing is sent while length is 12 or less.
    private fun sendLastFourDigits(textChange: String) {
        val maxLengthCardNumber = maxLengthWithoutSpace
        val diff = maxLengthCardNumber - length - LENGTH_LAST_DIGITS
        val lastDigits = maxLengthCardNumber - LENGTH_LAST_DIGITS

        if (diff < 0) {
            inputEvent?.onEvent(
                EventNumber.LastFourDigits(
                    textChange.drop(lastDigits)
                )
            )
        }
    }
}
