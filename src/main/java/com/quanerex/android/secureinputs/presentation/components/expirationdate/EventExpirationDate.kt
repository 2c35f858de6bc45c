/*
 * Events from expiration date inputs: a touch, and Filled carrying the date validity result.
 */
package com.quanerex.android.secureinputs.presentation.components.expirationdate

/**
 * Expiration date events
 */
sealed class EventExpirationDate {
    object Touch : EventExpirationDate()
    data class Filled(val isFilled: Boolean) : EventExpirationDate()
}
