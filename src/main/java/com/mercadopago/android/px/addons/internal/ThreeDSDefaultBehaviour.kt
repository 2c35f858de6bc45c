/*
 * Fallback behaviour that supplies no authentication parameters, so anyone reading it always gets
 * null.
 */
package com.mercadopago.android.px.addons.internal

import com.mercadopago.android.px.addons.ThreeDSBehaviour
import com.mercadopago.android.px.addons.model.ThreeDSDataOnlyParams

internal class ThreeDSDefaultBehaviour : ThreeDSBehaviour {
    override val authenticationParameters: ThreeDSDataOnlyParams? = null
}
