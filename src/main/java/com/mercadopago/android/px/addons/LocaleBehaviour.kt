package com.mercadopago.android.px.addons

import android.content.Context

/**
 * Callers replace their context with the one returned; returning the input unchanged keeps the
 * device locale.
 */
interface LocaleBehaviour {
    /**
     * Returns the context to use, with any locale override applied.
     */
    fun attachBaseContext(context: Context): Context
}
