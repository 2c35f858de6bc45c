/*
 * Exposes a nullable device profile id that implementations may leave null.
 */
package com.mercadopago.android.px.addons

interface AuthenticationBehaviour {

    val deviceProfileId: String?
}
