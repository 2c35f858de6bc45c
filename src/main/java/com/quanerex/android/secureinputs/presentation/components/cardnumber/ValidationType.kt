package com.quanerex.android.secureinputs.presentation.components.cardnumber

import com.quanerex.android.secureinputs.presentation.extensions.onlyNumbers

/**
 * Luhn reduces a doubled digit above 9 by 9, the same as adding its two digits: 8 becomes 16,
 * which becomes 7.
 */
private const val LUHN_DOUBLE_LIMIT = 9

/**
 * A check of the card number text. [check] gives null when it passes, otherwise the error message
 * (empty to use the field's own message).
 */
internal sealed class ValidationType {

    abstract fun check(): String?

    class ExtraValidation(private val text: String, private val validations: List<Validation>) : ValidationType() {
        // Returns the message of the first failing rule, or null if every rule passes.
        override fun check(): String? = validations.firstOrNull {
            !DigitValidation.fromType(it.type).validate(text.onlyNumbers(), it.values)
        }?.errorMessage
    }

    /**
     * The text, mask spaces included, must fill the whole mask.
     */
    class Complete(private val text: String, private val maxLength: Int) : ValidationType() {
        /**
         * "" means a failure that uses the field's own error message.
         */
        override fun check(): String? = if (text.length == maxLength) null else ""
    }

    class Luhn(private val text: String, private val isEnabled: Boolean) : ValidationType() {
        /**
         * When disabled, this check always passes.
         */
        override fun check(): String? = if (!isEnabled || isLuhnValid(text.onlyNumbers())) null else ""

        /**
         * Reversed so index 0 is the check digit, and every second digit from the right is
         * doubled. "79927398713" sums to 70 and is valid; an empty string fails.
         */
        private fun isLuhnValid(digits: String): Boolean = digits.isNotEmpty() && digits.reversed()
            .mapIndexed { index, char ->
                val digit = char.digitToInt()
                if (index % 2 == 1) (digit * 2).let { if (it > LUHN_DOUBLE_LIMIT) it - LUHN_DOUBLE_LIMIT else it } else digit
            }.sum() % 10 == 0
    }
}
