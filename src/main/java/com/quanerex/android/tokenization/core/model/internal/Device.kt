package com.quanerex.android.tokenization.core.model.internal

import android.content.Context
import com.mercadopago.android.px.addons.ESCManagerBehaviour

/**
 * Built from a context and ESC manager solely to produce its fingerprint.
 */
internal class Device(context: Context, escManager: ESCManagerBehaviour) {
    val fingerprint = Fingerprint(context, escManager)
}
