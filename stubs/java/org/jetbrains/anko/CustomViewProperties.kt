// Small stand-in for Anko's view properties, written for this project: the write-only TextView.textAppearance.
@file:Suppress("DEPRECATION")

package org.jetbrains.anko

import android.os.Build
import android.widget.TextView

/** Applies a text appearance style; it cannot be read back. */
var TextView.textAppearance: Int
    get() = throw UnsupportedOperationException("textAppearance can only be set")
    set(value) {
        if (Build.VERSION.SDK_INT >= 23) {
            setTextAppearance(value)
        } else {
            setTextAppearance(context, value)
        }
    }
