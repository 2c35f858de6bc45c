package com.quanerex.android.tokenization.core

import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.NonPCIData
import com.quanerex.android.tokenization.core.model.PCIData
import com.quanerex.android.tokenization.domain.usecase.CreateCardTokenUseCase

/**
 * Thin facade over the use case; it adds no validation, so every error handling rule lives in
 * CreateCardTokenUseCase.
 */
class TokenizationEngine internal constructor(
    private val createCardTokenUseCase: CreateCardTokenUseCase
) {

    /**
     * Crea un token de tarjeta a partir de información sensible.
     *
     * Debe llamarse desde una coroutine.
     *
     * @param pciData Datos sensibles de PCI de la tarjeta
     * @param noPCIData Datos no sensibles de la tarjeta y titular de tarjeta
     * @return Result<CardToken> con el token o el error ocurrido
     */
    suspend fun createCardToken(
        pciData: PCIData,
        noPCIData: NonPCIData
    ): Result<CardToken> {
        // The result is passed through unchanged.
        return createCardTokenUseCase.invoke(
            pciData = pciData,
            noPCIData = noPCIData
        )
    }
}
