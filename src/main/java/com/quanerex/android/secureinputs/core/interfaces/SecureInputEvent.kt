package com.quanerex.android.secureinputs.core.interfaces

/**
 * Parent of the listeners that receive the events of a secure input.
 */
interface SecureInputEvent
