package com.mercadopago.android.px.addons.model

/**
 * Data checked by the SecurityValidator; isEscRequired asks for a saved security code.
 */
data class SecurityValidationData(
    val flowId: String,
    val isEscRequired: Boolean = false
)
