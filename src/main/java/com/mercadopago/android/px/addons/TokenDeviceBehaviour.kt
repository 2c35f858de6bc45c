/*
 * A single flag telling whether the token device feature is available.
 */
package com.mercadopago.android.px.addons

interface TokenDeviceBehaviour {
    val isFeatureAvailable: Boolean

}
