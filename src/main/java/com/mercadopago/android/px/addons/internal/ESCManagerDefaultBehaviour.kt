package com.mercadopago.android.px.addons.internal

import com.mercadopago.android.px.addons.ESCManagerBehaviour

/**
 * Fallback that keeps no saved security codes, so ESC stays off.
 */
internal class ESCManagerDefaultBehaviour : ESCManagerBehaviour {
    /**
     * Constant, so SecurityRules fails all data with isEscRequired set to true.
     */
    override val isESCEnabled: Boolean = false
}
