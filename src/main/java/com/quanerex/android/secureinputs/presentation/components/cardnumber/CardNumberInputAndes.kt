/*
 * Provides a card-number text field that works in one of two modes. One uses a spaced card mask
 * checked by extra rules, completeness and Luhn; the other is a CLABE mode with an unspaced
 * 18-digit mask whose valid length is 16 or 18. XML attributes and configure choose the mode and
 * install a mask watcher. Every text change runs validation, then configureInternalInput, which
 * emits BIN, length, last-four and CLABE events through inputEvent. Mask and text survive view
 * recreation through SavedState, and restore reapplies the mask before the text so the text is
 * formatted by it.
 */
package com.quanerex.android.secureinputs.presentation.components.cardnumber

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import com.quanerex.android.andesui.textfield.content.AndesTextfieldRightContent
import com.quanerex.android.andesui.textfield.maskTextField.TextFieldMaskWatcher
import com.quanerex.android.secureinputs.R
import com.quanerex.android.secureinputs.model.cardnumber.CardNumber
import com.quanerex.android.secureinputs.presentation.components.CardNumberInput
import com.quanerex.android.secureinputs.presentation.components.SecureInputsTextField
import com.quanerex.android.secureinputs.presentation.extensions.getBinCompleted
import com.quanerex.android.secureinputs.presentation.extensions.getBinNumber
import com.quanerex.android.secureinputs.presentation.extensions.onlyNumbers
import com.quanerex.android.secureinputs.presentation.extensions.removeSpaces
import com.quanerex.android.secureinputs.presentation.extensions.setTextFieldMaskWatcher

/**
 * Digit counts from 1 up to 7 are treated as a BIN that is no longer complete and emit BinDeleted.
 */
private const val MIN_LENGTH_BIN = 8

private const val REQUIRED_LENGTH_DEBIT_CARD = 16

private const val REQUIRED_LENGTH_CLABE = 18

/**
 * Eighteen placeholders with no spaces, so its length with and without spaces is the same.
 */
private const val MASK_CLABE = "##################"

private const val DEFAULT_MASK = "#### #### #### ####"

private const val LENGTH_LAST_DIGITS = 4

/**
 * Passed with the CLABE mask to the mask watcher setup.
 */
private const val DIGIT_CLABE = "1234567890"

/**
 * Luhn stays on until configure applies a model's setting.
 */
private const val DEFAULT_LUHN_VALIDATION = true

@Suppress("TooManyFunctions")
class CardNumberInputAndes @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SecureInputsTextField<CardNumber, CardNumberEvent>(context, attrs), CardNumberInput {

    var binNumber: String? = null
        private set

    var clabeValue: String? = null
        private set

    var isInputValid = false
        private set

    private var hasSupportClabe = false
    /**
     * Counts mask spaces, e.g. 19 for the default mask, and is used by the completeness check.
     */
    private var maxLength = 0
    /**
     * Counts digit slots only, e.g. 16 for the default mask, and drives the last-four calculation.
     */
    private var maxLengthWithoutSpace = 0
    private var hasLuhnValidation = DEFAULT_LUHN_VALIDATION

    // Last 4 digits of card (debit)
    var lastFourDigits: String? = null
        private set

    /**
     * Extra rules from the model, checked first in validateInput.
     */
    private var validations: List<Validation> = listOf()
    /**
     * Tracks the active mask so onSaveInstanceState can store it and restore can tell CLABE mode
     * apart.
     */
    private var fieldMask = DEFAULT_MASK

    /**
     * Runs after the field initializers above, so the configure call inside setUpAttrs sees the
     * default Luhn flag and empty validations.
     */
    init {
        isSaveEnabled = true
        setUpAttrs(attrs)
        setRightContent()
    }

    /**
     * Saves the current value and mask next to the parent's state.
     */
    override fun onSaveInstanceState(): Parcelable = SavedState(super.onSaveInstanceState(), value, fieldMask)

    override fun onRestoreInstanceState(state: Parcelable?) {
        when (state) {
            is SavedState -> {
                super.onRestoreInstanceState(state.superState)
                // The CLABE mask goes through setMaskSupportClabe so its counter and watcher are
                // rebuilt. The mask is applied before the text so restored digits get formatted.
                if (state.mask == MASK_CLABE) setMaskSupportClabe() else setMask(state.mask)
                setDefaultText(state.text)
            }
            else -> super.onRestoreInstanceState(state)
        }
    }

    override fun configure(model: CardNumber) {
        hasLuhnValidation = model.hasLuhnValidation
        validations = model.validations
        hasSupportClabe = model.hasSupportClabeText
        // CLABE mode validates by counter length only; the other mode uses the model mask, falling
        // back to the default when null.
        if (model.hasSupportClabeText) {
            binding.input.setTextFilters(null)
            setMaskSupportClabe()
            validateInputClabe()
        } else {
            setMask(model.mask ?: DEFAULT_MASK)
            validateInput()
        }
    }

    @Suppress("MagicNumber")
    override fun setUpAttrs(attrs: AttributeSet?) {
        attrs?.let {
            val styledAttributes = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SecureInputsCardNumber,
                0,
                0
            )

            val label = styledAttributes.getString(
                R.styleable.SecureInputsCardNumber_secure_inputs_label
            )
            setLabel(label)

            val helper = styledAttributes.getString(
                R.styleable.SecureInputsCardNumber_secure_inputs_helper
            )
            setHelper(helper)

            val messageError = styledAttributes.getString(
                R.styleable.SecureInputsCardNumber_secure_inputs_message_error
            )
            setMessageError(messageError)

            val placeholder = styledAttributes.getString(
                R.styleable.SecureInputsCardNumber_secure_inputs_placeholder
            )
            setPlaceholder(placeholder)

            val mask = styledAttributes.getString(
                R.styleable.SecureInputsCardNumber_secure_inputs_mask
            )

            val hasClabeValue = styledAttributes.getBoolean(
                R.styleable.SecureInputsCardNumber_secure_inputs_has_support_clabe,
                false
            )

            // With CLABE support the mask is passed empty, since setMaskSupportClabe uses its own;
            // otherwise a missing attribute falls back to the default mask.
            configure(
                CardNumber(
                    if (hasClabeValue) "" else mask ?: DEFAULT_MASK,
                    hasLuhnValidation,
                    validations,
                    hasClabeValue
                )
            )
        }
    }

    override fun setMask(mask: String) {
        // Example: "#### #### #### ####" gives maxLength 19 and maxLengthWithoutSpace 16.
        val dataMask = mask.ifEmpty { DEFAULT_MASK }
        maxLength = dataMask.length
        maxLengthWithoutSpace = dataMask.removeSpaces().length
        fieldMask = dataMask
        binding.input.run {
            // The old mask and watcher are dropped so only one formatting watcher handles changes.
            clearMask()
            textWatcher = null
            setTextFieldMask(dataMask, onTextChange = object : TextFieldMaskWatcher.OnTextChange {
                override fun onChange(string: String) {
                    val lengthBin = binding.input.text.onlyNumbers().length
                    // Example: 5 digits left after deleting emits BinDeleted, 0 digits resets the
                    // input instead, and 8 or more emits nothing here.
                    if (lengthBin < MIN_LENGTH_BIN && lengthBin > 0) {
                        inputEvent?.onEvent(EventNumber.BinDeleted)
                    } else if (lengthBin == 0) {
                        resetInput()
                    }

                    // Validation runs before configureInternalInput, so isInputValid is current
                    // when the BIN, length and last-four events fire.
                    validateInput()
                    configureInternalInput(string, dataMask.removeSpaces().length)
                }
            })
            // Feeds the current digits back so text typed under a previous mask is laid out by the
            // new one.
            setText(binding.input.text.onlyNumbers())
            inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

    override fun validateInput() {
        // Chains three checks: extra rules, completeness against maxLength, and Luhn when enabled.
        // The first and last clear the input state or show an error message. The combined result
        // is both stored and emitted as InputValid.
        isInputValid = ValidationHelper
            .validateWith(
                ValidationType.ExtraValidation(binding.input.text.toString().trim(), validations),
                onSuccess = { resetInput() },
                onFailure = { message -> showError(message) }
            )
            .validateWith(
                ValidationType.Complete(binding.input.text.toString().trim(), maxLength)
            )
            .validateWith(
                ValidationType.Luhn(binding.input.text.toString().trim(), hasLuhnValidation),
                onSuccess = { resetInput() },
                onFailure = { message -> showError(message) }
            ).validate()

        inputEvent?.onEvent(EventNumber.InputValid(isInputValid))
    }

    private fun setMaskSupportClabe() {
        // The CLABE mask has no spaces, so both limits become 18.
        val maxLengthClabeWithoutSpaces = MASK_CLABE.removeSpaces().length
        maxLength = maxLengthClabeWithoutSpaces
        maxLengthWithoutSpace = maxLengthClabeWithoutSpaces
        fieldMask = MASK_CLABE
        binding.input.run {
            textWatcher = null
            setShowCounter(false)

            // counter acts as the target length: up to 16 characters it stays 16 (debit card), and
            // past 16 it switches to 18, so a 17-character entry never validates.
            setTextFieldMaskWatcher(MASK_CLABE, DIGIT_CLABE) { string ->
                counter = if (string.length > REQUIRED_LENGTH_DEBIT_CARD) REQUIRED_LENGTH_CLABE else REQUIRED_LENGTH_DEBIT_CARD
                validateInputClabe()
                configureInternalInput(string, maxLengthClabeWithoutSpaces)
            }
            // Starts at the debit length before any input.
            counter = REQUIRED_LENGTH_DEBIT_CARD
        }
    }

    // Flow clabe
    private fun validateInputClabe() {
        // Valid only when the text length equals counter, so 16 or 18 characters; null text yields
        // false.
        isInputValid = binding.input.text?.run input@{
            binding.input.run condition@{
                this@input.length == counter
            }
        } ?: false

        inputEvent?.onEvent(EventNumber.InputValid(isInputValid))
    }

    private fun configureInternalInput(string: String, maxLengthWithoutSpaces: Int) {
        string.getBinCompleted(maxLengthWithoutSpaces) { completedBin -> inputEvent?.onEvent(EventNumber.BinCompleted(completedBin)) }
        string.getBinNumber { binNumberValue -> this@CardNumberInputAndes.binNumber = binNumberValue }
        // Re-registered on every change; clearing resets the input and reports BinDeleted as an
        // emptied field would.
        binding.input.setOnTextClearedListener {
            resetInput()
            inputEvent?.onEvent(EventNumber.BinDeleted)
        }
        inputEvent?.onEvent(EventNumber.Length(length))
        sendLastFourDigits(string)
        // Any change that reaches 18 characters stores the value and emits it as a CLABE.
        if (length == REQUIRED_LENGTH_CLABE) {
            clabeValue = string
            inputEvent?.onEvent(EventNumber.Clabe(string))
        }
    }

    private fun sendLastFourDigits(textChange: String) {
        // Becomes negative once length passes maxLengthWithoutSpace minus four. With the default
        // mask the threshold and lastIndex are both 12, so 16 digits give drop(12), the last four,
        // while 13 digits emit a single digit.
        val restOfCharacters =
            maxLengthWithoutSpace - length - LENGTH_LAST_DIGITS
        val lastIndex = maxLengthWithoutSpace - LENGTH_LAST_DIGITS
        textChange.onlyNumbers().run {
            if (restOfCharacters < 0) {
                lastFourDigits = drop(lastIndex)
                inputEvent?.onEvent(EventNumber.LastFourDigits(drop(lastIndex)))
            }
        }
    }

    private fun setRightContent() {
        binding.input.setRightContent(AndesTextfieldRightContent.CLEAR)
    }

    /**
     * The parcel holds parent state, then text, then mask; the private constructor must read them
     * in the same order writeToParcel writes them.
     */
    class SavedState : BaseSavedState {
        internal val state: Parcelable?
        val text: String
        val mask: String

        constructor(superState: Parcelable?, text: String, mask: String) : super(superState) {
            state = superState
            this.text = text
            this.mask = mask
        }

        private constructor(parcel: Parcel) : this(
            parcel.readParcelable<Parcelable>(SavedState::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(state, flags)
            out.writeString(text)
            out.writeString(mask)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
                    override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
                }
        }
    }
}
