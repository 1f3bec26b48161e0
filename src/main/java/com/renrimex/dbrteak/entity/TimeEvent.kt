package com.renrimex.dbrteak.entity

/**
 * EventBus event for the floating clock's time format: 0 is the 12-hour "hh:mm:ss", 1 the 24-hour "HH:mm:ss".
 */
class TimeEvent(val type: Int)
