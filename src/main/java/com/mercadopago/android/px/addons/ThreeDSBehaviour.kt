/*
 * Supplies optional authentication parameters; implementations may return null when none exist.
 */
package com.mercadopago.android.px.addons

import com.mercadopago.android.px.addons.model.ThreeDSDataOnlyParams

interface ThreeDSBehaviour {
    val authenticationParameters: ThreeDSDataOnlyParams?
}
