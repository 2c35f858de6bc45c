/*
 * Exposes card token creation to the domain layer by passing each body straight to the remote data
 * source and returning its Result unchanged.
 */
package com.quanerex.android.tokenization.data

import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.internal.CardTokenBody
import com.quanerex.android.tokenization.data.remote.TokenizationRemoteDataSource
import com.quanerex.android.tokenization.domain.repository.TokenizationRepository

internal class TokenizationRepositoryImpl(
    private val tokenizationRemoteDataSource: TokenizationRemoteDataSource
) : TokenizationRepository {

    /**
     * Failures come back as Result.failure, not as thrown exceptions.
     */
    override suspend fun createToken(cardTokenBody: CardTokenBody): Result<CardToken> = tokenizationRemoteDataSource.createToken(cardTokenBody)
}
