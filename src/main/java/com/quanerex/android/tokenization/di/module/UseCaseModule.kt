/*
 * Supplies the card-token use case, built once on first access over the repository taken from the
 * given module.
 */
package com.quanerex.android.tokenization.di.module

import com.quanerex.android.tokenization.domain.usecase.CreateCardTokenUseCase

internal class UseCaseModule(private val repositoryModule: RepositoryModule) {

    val createCardTokenUseCase by lazy {
        CreateCardTokenUseCase(repositoryModule.tokenizationRepository)
    }
}
