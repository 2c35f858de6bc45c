/*
 * Listener contract through which security code inputs deliver their EventSecurityCode values.
 */
package com.quanerex.android.secureinputs.presentation.components.securitycode

import com.quanerex.android.secureinputs.core.interfaces.SecureInputEvent

interface SecurityCodeEvent : SecureInputEvent {

    fun onEvent(event: EventSecurityCode)
}
