package com.quanerex.android.secureinputs.presentation.components.cardnumber

/**
 * Extra rule for the card number: the digit chosen by [type] (a [DigitValidation] name) must be
 * one of [values]; otherwise [errorMessage] is shown.
 */
data class Validation(
    val type: String,
    val values: List<String>,
    val errorMessage: String = ""
)
