/*
 * Builds the tokenization object graph from a CardTokenContext in one fixed order: network, remote
 * data source, repository, use case, then the TokenizationEngine and SecureInputs on top. Each
 * module is built from the one before it, and the modules create their contents lazily. All of
 * this state lives in one shared instance. Its public properties stay null until init runs.
 */
package com.quanerex.android.tokenization.di

import com.quanerex.android.tokenization.core.SecureInputs
import com.quanerex.android.tokenization.core.TokenizationEngine
import com.quanerex.android.tokenization.core.model.CardTokenContext
import com.quanerex.android.tokenization.core.model.internal.Device
import com.quanerex.android.tokenization.di.module.NetworkModule
import com.quanerex.android.tokenization.di.module.RemoteDataSourceModule
import com.quanerex.android.tokenization.di.module.RepositoryModule
import com.quanerex.android.tokenization.di.module.UseCaseModule
import com.mercadopago.android.px.addons.BehaviourProvider
import com.mercadopago.android.px.addons.ESCManagerBehaviour

internal class Dependencies {

    /**
     * Kept private because only init reads it, to get the Retrofit instance for the next module.
     */
    private var networkModule: NetworkModule? = null
    var remoteDataSourceModule: RemoteDataSourceModule? = null
        private set
    var repositoryModule: RepositoryModule? = null
        private set
    var useCaseModule: UseCaseModule? = null
        private set
    var tokenizationEngine: TokenizationEngine? = null
        private set
    var secureInputs: SecureInputs? = null
        private set

    /**
     * Rebuilds the whole graph from scratch on every call, so a second call with a new context
     * replaces every module rather than mixing old and new ones.
     */
    fun init(cardTokenContext: CardTokenContext) {
        // Nulling everything first means a failure part-way through leaves the later properties
        // null instead of holding objects from an earlier context.
        clear()

        networkModule = NetworkModule(
            cardTokenContext.context,
            cardTokenContext.sessionId,
            cardTokenContext.flowId,
            cardTokenContext.accessToken
        )
        // Reading retrofit here forces NetworkModule's lazy value, so RetrofitFactory.get runs
        // during init, not on first request.
        remoteDataSourceModule = networkModule?.retrofit?.let { retrofit ->
            val escManagerBehaviour: ESCManagerBehaviour =
                BehaviourProvider.getEscManagerBehaviour(cardTokenContext.sessionId, cardTokenContext.flowId)
            val device = Device(
                cardTokenContext.context,
                escManagerBehaviour
            )

            RemoteDataSourceModule(
                retrofit,
                device,
                cardTokenContext.publicKey
            )
        }

        repositoryModule = remoteDataSourceModule?.let {
            RepositoryModule(it)
        }

        useCaseModule = repositoryModule?.let { UseCaseModule(it) }

        // The !! throws if any earlier step gave null. Reading createCardTokenUseCase also forces
        // the lazy chain down to the TokenizationApi proxy.
        tokenizationEngine = TokenizationEngine(useCaseModule!!.createCardTokenUseCase)
        secureInputs = SecureInputs(tokenizationEngine!!)
    }

    private fun clear() {
        networkModule = null
        remoteDataSourceModule = null
        repositoryModule = null
        useCaseModule = null
        tokenizationEngine = null
        secureInputs = null
    }

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so every caller shares one Dependencies per
         * process.
         */
        val instance by lazy { Dependencies() }
    }
}
