/*
 * Passes each message it receives straight to the base Handler without acting on it itself.
 */
package com.renrimex.dbrteak.fragment

import android.os.Handler
import android.os.Message

class TickHandler internal constructor() : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
