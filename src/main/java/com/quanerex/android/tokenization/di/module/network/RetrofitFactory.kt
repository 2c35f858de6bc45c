/*
 * Builds a Retrofit client whose OkHttp interceptor rewrites each outgoing request with values
 * captured when get is called: session and flow ids, the device language and, only when the
 * invoked interface method carries Authenticated, the bearer token. Gson then maps bodies using
 * the naming and date rules set here, so each call to get yields an independent client bound to
 * one session.
 */
package com.quanerex.android.tokenization.di.module.network

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.quanerex.android.secureinputs.BuildConfig
import com.quanerex.android.tokenization.data.annotation.Authenticated
import okhttp3.OkHttpClient
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * callTimeout spans the whole call, from connecting to reading the body, so a call still receiving
 * data fails once 30 s have passed in total.
 */
private const val TIMEOUT_SECONDS = 30L

/**
 * Builds the client of the card token API: snake_case JSON, session and flow headers on every
 * call, and the access token only on methods marked Authenticated.
 */
internal object RetrofitFactory {

    fun get(context: Context, sessionId: String, flowId: String, accessToken: String): Retrofit {
        // Read once per client, so a later locale change reaches only clients built afterwards.
        val language = context.resources.configuration.locale.toLanguageTag()
        val client = OkHttpClient.Builder()
            .callTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val builder = request.newBuilder()
                    .header("X-Session-Id", sessionId)
                    .header("X-Flow-Id", flowId)
                    .header("Accept-Language", language)
                // Retrofit tags each request it creates with an Invocation naming the interface
                // method; a request without that tag yields null, which counts as not
                // authenticated.
                val authenticated = request.tag(Invocation::class.java)?.method()
                    ?.isAnnotationPresent(Authenticated::class.java) == true
                if (authenticated) builder.header("Authorization", "Bearer $accessToken")
                chain.proceed(builder.build())
            }
            .build()
        // XXX writes the zone offset as +05:00, or Z for UTC.
        val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
            .create()
        return Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }
}
