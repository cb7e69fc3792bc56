package com.drabenex.xmediator.healthcheck.domain

// The ordinal is what the database stores: keep the order
internal enum class EventType {
    CRASH,
    ANR
}
