/*
 * Assembles a token request from the card inputs and the plain card details, then hands it to the
 * repository and returns its Result unchanged. No validation happens here.
 */
package com.quanerex.android.tokenization.domain.usecase

import com.quanerex.android.secureinputs.presentation.commons.getValue
import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.NonPCIData
import com.quanerex.android.tokenization.core.model.PCIData
import com.quanerex.android.tokenization.core.model.internal.CardTokenBody
import com.quanerex.android.tokenization.domain.repository.TokenizationRepository
import com.quanerex.android.tokenization.extensions.formatMonth
import com.quanerex.android.tokenization.extensions.formatYear

internal class CreateCardTokenUseCase(private val tokenizationRepository: TokenizationRepository) {

    suspend operator fun invoke(
        pciData: PCIData,
        noPCIData: NonPCIData
    ): Result<CardToken> {
        // A missing input leaves its field null. A null expiration date makes both the month and
        // the year null, because the format helpers return null for null.
        val cardTokenBody = CardTokenBody(
            cardId = noPCIData.cardId,
            securityCode = pciData.securityCodeInput?.getValue(),
            esc = noPCIData.esc,
            requireEsc = noPCIData.requireEsc,
            cardNumber = pciData.cardNumberInput?.getValue(),
            expirationMonth = pciData.expirationDateInput?.getValue().formatMonth(),
            expirationYear = pciData.expirationDateInput?.getValue().formatYear(),
            cardholder = noPCIData.cardHolder
        )

        // Repository failures pass straight through, and nothing is caught here.
        return tokenizationRepository.createToken(cardTokenBody)
    }
}
