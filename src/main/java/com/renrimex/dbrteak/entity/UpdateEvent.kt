package com.renrimex.dbrteak.entity

/**
 * EventBus event carrying the text the floating text window shows.
 */
class UpdateEvent(val title: String)
