package com.renrimex.dbrteak.FloatWindow.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/**
 * Decodes the picture file at path for a floating window, halving it until neither side exceeds
 * maxSide pixels. A missing, unreadable or undecodable file gives null.
 */
internal fun decodeScaledPicture(path: String, maxSide: Int = 1024): Bitmap? {
    val file = File(path)
    if (!file.isFile || !file.canRead()) return null
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    file.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
    var sample = 1
    while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
        sample *= 2
    }
    options.inJustDecodeBounds = false
    options.inSampleSize = sample
    return file.inputStream().use { BitmapFactory.decodeStream(it, null, options) }
}
