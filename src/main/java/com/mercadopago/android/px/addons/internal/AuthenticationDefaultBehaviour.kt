/*
 * Fallback authentication behaviour that reports no device profile id, always null.
 */
package com.mercadopago.android.px.addons.internal

import com.mercadopago.android.px.addons.AuthenticationBehaviour

internal class AuthenticationDefaultBehaviour : AuthenticationBehaviour {
    override val deviceProfileId: String? = null
}
