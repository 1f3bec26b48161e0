package com.renrimex.dbrteak.entity

/**
 * EventBus event carrying the floating text window's background: a drawable id (-1 for none) or
 * a picture path ("" for none).
 */
class ImageEvent2(val resId: Int, val path: String)
