package com.renrimex.dbrteak.entity

/**
 * EventBus event for the floating clock's background picture: a built-in drawable id (-1 = none) or a picked
 * picture's file path ("" = none).
 */
class ImageEvent(val resId: Int, val path: String)
