package com.quanerex.android.secureinputs.presentation.components.textfield

/**
 * Look of the simple inputs: PLAIN keeps the underlined field, OUTLINE draws a box around it.
 */
enum class SecureInputFieldStyle {
    PLAIN,
    OUTLINE
}
