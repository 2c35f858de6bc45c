package com.mercadopago.android.px.addons

/**
 * SecurityRules reads this value whenever a flow asks for a saved code.
 */
interface ESCManagerBehaviour {
    /**
     * False in the default, so no saved security code (ESC) is used for the card.
     */
    val isESCEnabled: Boolean
}
