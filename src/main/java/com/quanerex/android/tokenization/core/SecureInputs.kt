package com.quanerex.android.tokenization.core

import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.CardTokenContext
import com.quanerex.android.tokenization.core.model.NonPCIData
import com.quanerex.android.tokenization.core.model.PCIData
import com.quanerex.android.tokenization.di.Dependencies

/**
 * Entry point para crear tokens de tarjeta de forma segura.
 *
 * Ejemplo de uso:
 * ```kotlin
 * val result = SecureInputs.createCardToken(
 *     cardContext = CardTokenContext(
 *         context = applicationContext,
 *         flowId = "flow-123",
 *         sessionId = "session-123",
 *         accessToken = token
 *     ),
 *     pciData = PCIData(...),
 *     nonPCIData = NonPCIData(...)
 * )
 *
 * result.fold(
 *     onSuccess = { cardToken -> /* Manejar token exitoso */ },
 *     onFailure = { error -> /* Manejar error de tokenización */ }
 * )
 * ```
 */
class SecureInputs internal constructor(
    private val tokenizationEngine: TokenizationEngine
) {

    companion object {

        /**
         * Static entry point; each call re-initializes the shared Dependencies with the given
         * context before delegating, so the most recent call's session, flow and token are the
         * ones in effect.
         */
        suspend fun createCardToken(
            pciData: PCIData,
            nonPCIData: NonPCIData,
            cardContext: CardTokenContext
        ) : Result<CardToken> {
            return getTokenizationEngine(cardContext)
                .createCardToken(
                    pciData = pciData,
                    noPCIData = nonPCIData
                )
        }

        private fun getTokenizationEngine(cardContext: CardTokenContext): TokenizationEngine {
            // The non-null assertion throws if init leaves secureInputs unset; that exception
            // escapes instead of being returned as a failed Result.
            return Dependencies.instance.apply {
                // The context is rebuilt with applicationContext so the shared dependency graph
                // never holds on to an Activity passed in by the caller.
                init(
                    cardTokenContext = CardTokenContext(
                        context = cardContext.context.applicationContext,
                        sessionId = cardContext.sessionId,
                        flowId = cardContext.flowId,
                        accessToken = cardContext.accessToken,
                        publicKey = cardContext.publicKey
                    )
                )
            }.secureInputs!!.tokenizationEngine
        }
    }
}
