/*
 * Turns a card token body into a card token, reporting failures inside the Result rather than
 * throwing.
 */
package com.quanerex.android.tokenization.domain.repository

import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.internal.CardTokenBody

internal interface TokenizationRepository {
    suspend fun createToken(cardTokenBody: CardTokenBody): Result<CardToken>
}
