/*
 * Holds card number input settings: an optional mask passed to SecureInputModel, a Luhn flag that
 * defaults to on, and a list of validations.
 */
package com.quanerex.android.secureinputs.model.cardnumber

import com.quanerex.android.secureinputs.model.SecureInputModel
import com.quanerex.android.secureinputs.presentation.components.cardnumber.Validation

data class CardNumber(
    override val mask: String? = null,
    val hasLuhnValidation: Boolean = true,
    val validations: List<Validation> = emptyList(),
    val hasSupportClabeText: Boolean = false
) : SecureInputModel(mask = mask)
