package com.renrimex.dbrteak.activity

import com.github.gzuliyujiang.wheelview.a.c

/**
 * Labels each wheel item with a minutes suffix. Example: 25 becomes "25 分钟".
 */
object MinuteFormatter : c {
    override fun a(item: Any): String {
        return "$item 分钟"
    }
}
