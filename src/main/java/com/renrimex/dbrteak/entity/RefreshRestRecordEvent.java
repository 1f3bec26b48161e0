package com.renrimex.dbrteak.entity;

/**
 * EventBus event posted after a shift record is saved, updated or deleted; the record list re-queries.
 */
public class RefreshRestRecordEvent {
}
