/*
 * Holds the Retrofit client for tokenization calls, built once on first access from the
 * application context, session, flow and access token.
 */
package com.quanerex.android.tokenization.di.module

import android.content.Context
import com.quanerex.android.tokenization.di.module.network.RetrofitFactory

internal class NetworkModule(context: Context, sessionId: String, flowId: String, accessToken: String) {

    val retrofit by lazy {
        RetrofitFactory.get(context.applicationContext, sessionId, flowId, accessToken)
    }
}
