/*
 * Events from security code inputs: a touch, the current character count after each change, and
 * completion.
 */
package com.quanerex.android.secureinputs.presentation.components.securitycode

/**
 * Security code events
 */
sealed class EventSecurityCode {
    object Touch : EventSecurityCode()
    data class Length(val length: Int) : EventSecurityCode()
    data class Filled(val isFilled: Boolean) : EventSecurityCode()
}
