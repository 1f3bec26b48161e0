package com.renrimex.dbrteak.util

import android.content.Context
import android.os.Build
import android.provider.Settings

object PermissionUtil {

    /**
     * Whether this app may draw windows over other apps. Before API 23 the permission is granted at install.
     */
    @JvmStatic
    fun hasOverlayPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }
}
