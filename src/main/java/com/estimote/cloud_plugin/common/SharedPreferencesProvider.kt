/*
 * Stores the server auth cookie in the app-private "estimote" preferences file, where the
 * authorization interceptor reads it.
 */
package com.estimote.cloud_plugin.common

import android.content.Context
import android.content.SharedPreferences

class SharedPreferencesProvider(private val context: Context) {

    private val SHARED_PREFERENCES_NAME = "estimote"
    private val AUTH_COOKIE_KEY = "auth_cookie"

    fun get(): SharedPreferences {
        return context.getSharedPreferences(
                SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    fun getAuthCookie(): String {
        // The "-" default applies only when no cookie is stored. The !! is needed because the
        // platform getter returns a nullable String.
        return get().getString(AUTH_COOKIE_KEY, "-")!!
    }

    fun hasAuthCookie(): Boolean {
        return get().contains(AUTH_COOKIE_KEY)
    }

    fun setAuthCookie(cookie: String) {
        get().edit().putString(AUTH_COOKIE_KEY, cookie).apply()
    }

}
