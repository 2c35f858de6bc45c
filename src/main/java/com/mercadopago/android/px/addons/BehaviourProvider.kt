package com.mercadopago.android.px.addons

import com.mercadopago.android.px.addons.internal.ESCManagerDefaultBehaviour

object BehaviourProvider {

    /**
     * The session and flow identify the caller; no ESC manager is plugged in, so every call gets
     * the default behaviour.
     */
    @JvmStatic
    fun getEscManagerBehaviour(sessionId: String, flowId: String): ESCManagerBehaviour = ESCManagerDefaultBehaviour()
}
