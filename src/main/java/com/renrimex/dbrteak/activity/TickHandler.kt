/*
 * Handler that receives TickTask messages; handleMessage only defers to the base Handler.
 */
package com.renrimex.dbrteak.activity

import android.os.Handler
import android.os.Message

class TickHandler : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
