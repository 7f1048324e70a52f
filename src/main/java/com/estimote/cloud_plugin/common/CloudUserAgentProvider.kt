/*
 * Builds the User-Agent string for cloud requests from the app name, device name, OS version and
 * SDK name and version. The string is computed once, on first access, and cached. The app's label
 * is used only when the given encoder can encode it, because OkHttp rejects header values with
 * characters it cannot send.
 */
package com.estimote.cloud_plugin.common

import android.content.Context
import android.os.Build

import com.estimote.internal_plugins_api.cloud.CloudSdkInfo

import java.nio.charset.CharsetEncoder

class CloudUserAgentProvider(
        private val context: Context,
        private val sdkInfo: CloudSdkInfo,
        private val asciiEncoder: CharsetEncoder) {

    /**
     * Example: app label Demo, device X Y, OS 9 and SDK s 1.0 give "Demo (X Y; Android 9) s/1.0
     * like EstimoteSDK/4.12.0".
     */
    val userAgent: String by lazy {
        StringBuilder()
                .append(getApplicationName())
                .append(" (")
                .append(getDeviceName())
                .append("; Android ")
                .append(sdkInfo.androidOsVersion)
                .append(") ")
                .append(sdkInfo.sdkName)
                .append("/")
                .append(sdkInfo.sdkVersionName)
                .append(" like EstimoteSDK/4.12.0")
                .toString()
    }

    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // Avoids repeating the manufacturer. With manufacturer "Foo", model "Foo 1" gives "Foo 1"
        // and model "Bar" gives "Foo Bar". The prefix check is case-sensitive.
        return if (model.startsWith(manufacturer)) {
            Build.MODEL
        } else {
            Build.MANUFACTURER + " " + Build.MODEL
        }
    }

    private fun getApplicationName(): String {
        // A labelRes of 0 means there is no label resource, so the package name is used.
        if (context.applicationInfo.labelRes != 0) {
            // falls back to the package name when the label is not plain ASCII
            val appName = context.getString(context.applicationInfo.labelRes)
            if (asciiEncoder.canEncode(appName)) {
                return appName
            }
        }
        return context.packageName
    }
}
