package com.quanerex.android.secureinputs.model

/**
 * Base model of the secure inputs: an optional mask ('#' marks a digit) and an optional length.
 */
open class SecureInputModel(
    open val mask: String? = null,
    open val length: Int? = null
)
