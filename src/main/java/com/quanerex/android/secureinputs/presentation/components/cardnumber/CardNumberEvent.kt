/*
 * A SecureInputEvent that takes card number events as EventNumber values through onEvent.
 */
package com.quanerex.android.secureinputs.presentation.components.cardnumber

import com.quanerex.android.secureinputs.core.interfaces.SecureInputEvent

interface CardNumberEvent : SecureInputEvent {
    fun onEvent(event: EventNumber)
}
