package com.mercadopago.android.px.addons.model

/**
 * An instance of this class must be returned by the implementation of the `ThreeDSBehaviour` interface.
 */
data class ThreeDSDataOnlyParams(
    val sdkAppId: String,
    val deviceData: String,
    val sdkEphemeralPublicKey: String,
    val sdkReferenceNumber: String,
    val sdkTransactionId: String
)
