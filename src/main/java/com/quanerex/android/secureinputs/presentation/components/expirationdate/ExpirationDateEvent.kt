/*
 * Listener contract through which expiration date inputs deliver Touch and Filled events.
 */
package com.quanerex.android.secureinputs.presentation.components.expirationdate

import com.quanerex.android.secureinputs.core.interfaces.SecureInputEvent

interface ExpirationDateEvent : SecureInputEvent {

    fun onEvent(event: EventExpirationDate)
}
