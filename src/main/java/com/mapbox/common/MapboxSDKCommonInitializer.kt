/*
 * Initializes the common SDK at app startup and gathers device and app details for it. The
 * androidx.startup runtime calls create with a Context, which sets up MapboxSDKCommon, loads the
 * mapbox-common library through the shared loader and logs that it loaded. createSystemInformation
 * then reads the Context held by MapboxSDKCommon, so create must have run first. It combines
 * package, build and resource data into one SystemInformation, with isEmulator flagging emulated
 * devices.
 */
package com.mapbox.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.startup.Initializer
import com.mapbox.base.common.logger.model.Message
import com.mapbox.base.common.logger.model.Tag
import com.mapbox.common.core.module.CommonSingletonModuleProvider
import java.util.Locale

class MapboxSDKCommonInitializer : Initializer<MapboxSDKCommon> {

    /**
     * MapboxSDKCommon is set up with the Context before the library is loaded and the load is
     * logged. The returned instance is what the startup runtime keeps for this initializer.
     */
    override fun create(context: Context): MapboxSDKCommon {
        val mapboxSDK = MapboxSDKCommon.invoke(context)
        CommonSingletonModuleProvider.loaderInstance.load("mapbox-common")
        CommonSingletonModuleProvider.loggerInstance.i(Tag("MapboxCommonSDK"), Message("Loaded"))
        return mapboxSDK
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun createSystemInformation(): SystemInformation {
            val context: Context = MapboxSDKCommon.context
            // Throws PackageManager.NameNotFoundException if the app's own package can't be found,
            // and the method passes it on to its caller.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            val sdkVersion: Int = Build.VERSION.SDK_INT
            var appName: String = context.packageManager.getApplicationLabel(pInfo.applicationInfo).toString()
            var packageName = if (null != context.applicationInfo.packageName) {
                context.applicationInfo.packageName
            } else {
                ""
            }
            // Joins name and code with a slash: versionName 2.1 with versionCode 14 gives 2.1/14.
            // A null name gives an empty string, whatever the code is.
            val version =
                if (null != pInfo.versionName) {
                    String.format(
                        Locale.US,
                        "%s/%s",
                        pInfo.versionName,
                        pInfo.versionCode
                    )
                } else {
                    ""
                }
            // Built as DEVICE (MODEL), with an empty part for either value that is null.
            var device = (if (Build.DEVICE != null) Build.DEVICE else "") +
                " (" +
                (if (Build.MODEL != null) Build.MODEL else "") +
                ")"
            var platform = Platform.ANDROID
            var os = "Android"
            var deviceSimulated = isEmulator()
            var devicePath = context.filesDir.absolutePath
            // getIdentifier returns 0 when the app defines no string resource with this name, and
            // then the token stays null.
            val resourceId = context.resources.getIdentifier("mapbox_access_token", "string", packageName)
            var accessToken = if (resourceId != 0) context.resources.getString(resourceId) else null
            var cachePath = context.cacheDir.absolutePath

            return SystemInformation(
                platform,
                os,
                sdkVersion.toString(),
                appName,
                packageName,
                version,
                device,
                devicePath,
                !deviceSimulated,
                accessToken,
                cachePath
            )
        }

        // Returns true as soon as any one of these prefix or substring checks on the build
        // properties matches.
        private fun isEmulator(): Boolean {
            return (
                ((Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) ||
                    (Build.FINGERPRINT.startsWith("generic")) ||
                    (Build.FINGERPRINT.startsWith("unknown")) ||
                    (Build.HARDWARE.contains("goldfish")) ||
                    (Build.HARDWARE.contains("ranchu")) ||
                    (Build.MODEL.contains("google_sdk")) ||
                    (Build.MODEL.contains("Emulator")) ||
                    (Build.MODEL.contains("Android SDK built for x86")) ||
                    (Build.MANUFACTURER.contains("Genymotion")) ||
                    (Build.PRODUCT.contains("sdk_google")) ||
                    (Build.PRODUCT.contains("google_sdk")) ||
                    (Build.PRODUCT.contains("sdk")) ||
                    (Build.PRODUCT.contains("sdk_x86")) ||
                    (Build.PRODUCT.contains("vbox86p")) ||
                    (Build.PRODUCT.contains("emulator")) ||
                    (Build.PRODUCT.contains("simulator"))
                )
        }
    }
}
