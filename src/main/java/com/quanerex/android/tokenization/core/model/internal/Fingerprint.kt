/*
 * Captures device details once, at construction: OS name, Android release, model, manufacturer,
 * screen size and density, the Android ID when the system returns one, and the ESC setting. The
 * class and its nested VendorId are both Serializable, so the whole object, list included, can be
 * serialized.
 */
package com.quanerex.android.tokenization.core.model.internal

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.mercadopago.android.px.addons.ESCManagerBehaviour
import java.io.Serializable

/**
 * Device description sent with the token request; field names go out in snake_case.
 */
internal class Fingerprint(context: Context, escManager: ESCManagerBehaviour) : Serializable {
    val os = "android"
    val systemVersion: String = Build.VERSION.RELEASE
    val model: String = Build.MODEL
    val vendor: String = Build.MANUFACTURER
    /**
     * Width comes before height, in pixels; a 1080 by 2340 display gives "1080x2340".
     */
    val resolution: String = context.resources.displayMetrics.run { "${widthPixels}x$heightPixels" }
    val screenDensity: Float = context.resources.displayMetrics.density
    /**
     * If getString returns null, listOfNotNull drops it and the list is empty instead of holding a
     * null entry.
     */
    val vendorIds: List<VendorId> = listOfNotNull(
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)?.let { VendorId("android_id", it) }
    )
    /**
     * Read once here, so a later change in the ESC manager is not reflected in an existing
     * Fingerprint.
     */
    val escEnabled: Boolean = escManager.isESCEnabled

    class VendorId(val name: String, val value: String) : Serializable
}
