package com.quanerex.android.tokenization.core.model.internal

import android.content.Context
import com.mercadopago.android.px.addons.ESCManagerBehaviour
import java.io.Serializable

/**
 * Built from a context and ESC manager solely to produce its fingerprint. It is Serializable, so
 * CardTokenBody can write it to a parcel and read it back.
 */
internal class Device(context: Context, escManager: ESCManagerBehaviour) : Serializable {
    val fingerprint = Fingerprint(context, escManager)
}
