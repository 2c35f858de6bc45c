package com.quanerex.android.secureinputs.core.interfaces

import com.quanerex.android.secureinputs.model.SecureInputModel

/**
 * A secure input is configured from its model and reports its events to one listener.
 */
interface SecureInput<T : SecureInputModel, E : SecureInputEvent> {
    fun configure(model: T)

    /**
     * Replaces any listener set before.
     */
    fun setEventListener(event: E)
}
