package com.quanerex.android.tokenization.core.model

import android.content.Context

/**
 * Contexto de un token de tarjeta.
 *
 * @property context Contexto de la aplicación.
 * @property sessionId Identificador de una sesión que está asociada a un intento de crear un token de tarjeta.
 * @property flowId Identificador del flujo al que pertenece esta sesión.
 * @property accessToken Access token de la app para autenticar las llamadas al servicio de tokenización.
 * @property publicKey Llave pública opcional.
 */
data class CardTokenContext(
    val context: Context,
    val sessionId: String,
    val flowId: String,
    val accessToken: String,
    val publicKey: String? = null
)
