package com.quanerex.android.secureinputs.presentation.components.cardnumber

private const val SEVENTH_DIGIT_NUMBER = 7

/**
 * Class enum to validate the value of a specific digit according to the card bin.
 */
internal enum class DigitValidation {
    /**
     * It validates the seventh digit of the card number.
     */
    SEVENTH_DIGIT {
        override val digit: Int
            get() = SEVENTH_DIGIT_NUMBER

        override fun validate(cardNumber: String, values: List<String>): Boolean {
            // Numbers shorter than seven characters pass, so a partial entry is not rejected
            // before its seventh character exists.
            return cardNumber.length < digit || cardNumber.length >= digit &&
                validateValues(cardNumber[digit - 1].toString(), values)
        }
    },

    /**
     * By default, there is no specific digit validation so it always validate to true.
     */
    NONE {
        override val digit: Int
            get() = 0

        override fun validate(cardNumber: String, values: List<String>): Boolean = true
    };

    /**
     * The digit inside the card number to validate
     */
    abstract val digit: Int

    /**
     * It validates if this digit value contains inside the values.
     *
     * @param cardNumber: the card number to validate
     * @param values: possible values for this digit position.
     */
    abstract fun validate(cardNumber: String, values: List<String>): Boolean

    /**
     * Exact string match, so each allowed value must be a single character to match the one
     * extracted digit.
     */
    protected open fun validateValues(value: String, values: List<String>) = value in values

    companion object {

        /**
         * To convert a String to a [DigitValidation] or the [NONE] value if the element
         * doesn't exists in the cases.
         *
         * @param name the name of the case to return (case insensitive).
         */
        fun fromType(name: String?): DigitValidation =
            name?.takeIf { it.isNotEmpty() }?.let { typeName ->
                values().find { it.name.equals(typeName, true) }
            } ?: NONE
    }
}
