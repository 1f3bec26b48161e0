package com.renrimex.dbrteak.entity

/**
 * Settings of the barrage, saved as JSON under the "barrage" key. Colours are "#rrggbb" strings,
 * empty until chosen; fontSize is in sp; speed is -1 slow, 0 normal, 1 fast.
 */
class BarrageModel {
    var text = ""
    var fontColor = ""
    var bgColor = ""
    var fontSize = 24f
    var speed = 0
}
