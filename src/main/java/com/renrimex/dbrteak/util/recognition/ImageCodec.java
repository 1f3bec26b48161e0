package com.renrimex.dbrteak.util.recognition;

import android.util.Base64;

/**
 * Turns picture bytes into the text the recognition service takes.
 */
public final class ImageCodec {

    private ImageCodec() {
    }

    /**
     * Base64 of the bytes, on one line (no line breaks).
     */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
