/*
 * Maps nullable integer settings to an Andes code-field style and an input field style. It also
 * reads the typed text from card number, expiration date and security code inputs by checking each
 * input's concrete class. Implementations of the three input interfaces that are not listed give
 * an empty string instead of failing.
 */
package com.quanerex.android.secureinputs.presentation.commons

import com.quanerex.android.andesui.textfield.style.AndesTextfieldCodeStyle
import com.quanerex.android.secureinputs.presentation.components.CardNumberInput
import com.quanerex.android.secureinputs.presentation.components.ExpirationDateInput
import com.quanerex.android.secureinputs.presentation.components.SecurityCodeInput
import com.quanerex.android.secureinputs.presentation.components.cardnumber.CardNumberInputAndes
import com.quanerex.android.secureinputs.presentation.components.cardnumber.CardNumberInputSimple
import com.quanerex.android.secureinputs.presentation.components.expirationdate.ExpirationDateInputAndes
import com.quanerex.android.secureinputs.presentation.components.expirationdate.ExpirationDateInputSimple
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeInputAndes
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeInputAndesPlain
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeInputSimple
import com.quanerex.android.secureinputs.presentation.components.textfield.SecureInputFieldStyle

internal const val CVV_LENGTH_FOUR = 4

internal const val CODE_STYLE_OUTLINE = 6

/**
 * Only exactly 4 gives FOURSOME; null, 3, 5 or any other value falls back to THREESOME.
 */
fun Int?.mapToAndesLength(): AndesTextfieldCodeStyle =
    if (this == CVV_LENGTH_FOUR) AndesTextfieldCodeStyle.FOURSOME else AndesTextfieldCodeStyle.THREESOME

/**
 * Only the value 6 selects OUTLINE; null or any other number gives PLAIN.
 */
fun Int?.mapToStyle(): SecureInputFieldStyle = if (this == CODE_STYLE_OUTLINE) SecureInputFieldStyle.OUTLINE else SecureInputFieldStyle.PLAIN

/**
 * Smart casts let each branch read that class's own value property, because the interface declares
 * none.
 */
fun SecurityCodeInput.getValue(): String = when (this) {
    is SecurityCodeInputAndes -> value
    is SecurityCodeInputAndesPlain -> value
    is SecurityCodeInputSimple -> value
    else -> ""
}

fun ExpirationDateInput.getValue(): String = when (this) {
    is ExpirationDateInputAndes -> value
    is ExpirationDateInputSimple -> value
    else -> ""
}

fun CardNumberInput.getValue(): String = when (this) {
    is CardNumberInputAndes -> value
    is CardNumberInputSimple -> value
    else -> ""
}
