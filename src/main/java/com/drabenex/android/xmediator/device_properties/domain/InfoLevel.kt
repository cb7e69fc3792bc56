package com.drabenex.android.xmediator.device_properties.domain

// Ordered: a provider reports the properties of its level and of every lower one
public enum class InfoLevel {
    UNSET,
    LOW,
    MEDIUM,
    HIGH
}
