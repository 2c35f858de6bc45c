package com.quanerex.android.secureinputs.presentation.components.cardnumber

/**
 * Chains checks in order. The first failing check calls its onFailure and the checks after it are
 * skipped; validate() tells whether all of them passed.
 */
internal class ValidationHelper private constructor() {

    /**
     * Starts true and only turns false; the chain must begin through the companion validateWith.
     */
    private var isValid = true

    fun validateWith(
        type: ValidationType,
        onSuccess: () -> Unit = {},
        onFailure: (String) -> Unit = {}
    ): ValidationHelper {
        // After a failure, later checks neither run nor call their callbacks: if Complete fails,
        // Luhn is skipped and validate() is false.
        if (isValid) {
            val error = type.check()
            isValid = error == null
            if (error == null) onSuccess() else onFailure(error)
        }
        return this
    }

    fun validate(): Boolean = isValid

    companion object {
        fun validateWith(
            type: ValidationType,
            onSuccess: () -> Unit = {},
            onFailure: (String) -> Unit = {}
        ): ValidationHelper = ValidationHelper().validateWith(type, onSuccess, onFailure)
    }
}
