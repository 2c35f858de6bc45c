/*
 * Declares the Retrofit endpoints for creating card tokens. Two overloads post the same body to
 * the same path: one is marked Authenticated, and the other passes a public key as a query
 * parameter.
 */
package com.quanerex.android.tokenization.data.remote

import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.internal.CardTokenBody
import com.quanerex.android.tokenization.data.annotation.Authenticated
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

internal interface TokenizationApi {

    @POST("/v1/card_tokens")
    @Authenticated
    suspend fun createToken(
        @Body cardTokenBody: CardTokenBody
    ): Response<CardToken>

    /**
     * The key is appended to the URL as the public_key query parameter.
     */
    @POST("/v1/card_tokens")
    suspend fun createToken(
        @Query("public_key") publicKey: String,
        @Body cardTokenBody: CardTokenBody
    ): Response<CardToken>
}
