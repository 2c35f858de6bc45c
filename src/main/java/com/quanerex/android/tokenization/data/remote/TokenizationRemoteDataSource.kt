/*
 * Creates a card token over the network on the given dispatcher and picks the API overload by
 * whether a public key is set. Every outcome except cancellation is folded into a Result.
 */
package com.quanerex.android.tokenization.data.remote

import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.internal.CardTokenBody
import com.quanerex.android.tokenization.core.model.internal.Device
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TokenizationRemoteDataSource(
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val tokenizationApi: TokenizationApi,
    private val device: Device,
    private val publicKey: String?
) {

    suspend fun createToken(cardTokenBody: CardTokenBody): Result<CardToken> {
        return try {
            val response = withContext(dispatcher) {
                // Without a public key the authenticated endpoint is used
                if (publicKey.isNullOrEmpty()) {
                    // copy replaces any device already in the body with the one held by this data
                    // source.
                    tokenizationApi.createToken(cardTokenBody.copy(device = device))
                } else {
                    tokenizationApi.createToken(publicKey, cardTokenBody.copy(device = device))
                }
            }

            val cardToken = response.body()

            // A successful status with a null body is still treated as a failure.
            if (!response.isSuccessful || cardToken == null) {
                // error throws IllegalStateException, which the generic catch below returns as
                // Result.failure.
                error(message = "${response.errorBody()}")
            }

            Result.success(cardToken)
        } catch (e: CancellationException) {
            // Cancellation must propagate instead of becoming a failure result
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
