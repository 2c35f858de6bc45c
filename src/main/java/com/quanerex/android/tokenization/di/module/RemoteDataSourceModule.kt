/*
 * Wraps the Retrofit client, device data and optional public key, and uses them to build the
 * remote data source for tokenization.
 */
package com.quanerex.android.tokenization.di.module

import com.quanerex.android.tokenization.core.model.internal.Device
import com.quanerex.android.tokenization.data.remote.TokenizationApi
import com.quanerex.android.tokenization.data.remote.TokenizationRemoteDataSource
import retrofit2.Retrofit

internal class RemoteDataSourceModule(private val retrofit: Retrofit, private val device: Device, private val publicKey: String?) {

    /**
     * Built once, on first read, so retrofit.create makes the API proxy at that moment and not
     * when the module is constructed.
     */
    val tokenizationRemoteDataSource by lazy {
        TokenizationRemoteDataSource(
            tokenizationApi = retrofit.create(TokenizationApi::class.java),
            device = device,
            publicKey = publicKey
        )
    }
}
