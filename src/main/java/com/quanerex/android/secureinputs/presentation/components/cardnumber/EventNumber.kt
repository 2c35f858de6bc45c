/*
 * Events a card number input reports to its listener; BinDeleted carries nothing, and each of the
 * others carries a single value.
 */
package com.quanerex.android.secureinputs.presentation.components.cardnumber

/**
 * Card number events
 */
sealed class EventNumber {
    object BinDeleted : EventNumber()
    data class InputValid(val isInputValid: Boolean) : EventNumber()
    data class BinCompleted(val bin: String) : EventNumber()
    data class Length(val length: Int) : EventNumber()
    data class LastFourDigits(val lastFourDigits: String) : EventNumber()
    data class Clabe(val clabe: String) : EventNumber()
}
