/*
 * Supplies the tokenization repository, built once on first access over the remote data source
 * taken from the given module.
 */
package com.quanerex.android.tokenization.di.module

import com.quanerex.android.tokenization.data.TokenizationRepositoryImpl

internal class RepositoryModule(private val remoteDataSourceModule: RemoteDataSourceModule) {

    val tokenizationRepository by lazy {
        TokenizationRepositoryImpl(remoteDataSourceModule.tokenizationRemoteDataSource)
    }
}
