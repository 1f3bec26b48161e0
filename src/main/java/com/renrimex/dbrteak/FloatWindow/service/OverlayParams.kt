package com.renrimex.dbrteak.FloatWindow.service

import android.graphics.PixelFormat
import android.os.Build
import android.view.WindowManager

/**
 * Layout of a floating window: an overlay that takes no focus, sized to its content, at the given
 * gravity and vertical offset in pixels.
 */
internal fun overlayParams(gravity: Int, y: Int): WindowManager.LayoutParams {
    val params = WindowManager.LayoutParams()
    @Suppress("DEPRECATION")
    params.type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    } else {
        WindowManager.LayoutParams.TYPE_PHONE
    }
    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    params.format = PixelFormat.TRANSLUCENT
    params.width = WindowManager.LayoutParams.WRAP_CONTENT
    params.height = WindowManager.LayoutParams.WRAP_CONTENT
    params.gravity = gravity
    params.y = y
    return params
}
