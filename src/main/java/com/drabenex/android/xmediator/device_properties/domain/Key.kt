package com.drabenex.android.xmediator.device_properties.domain

import java.util.Locale

public enum class Key {
    HARDWARE_MANUFACTURER,
    HARDWARE_MODEL,
    HARDWARE_BRAND,
    HARDWARE_DENSITY_DPI,
    HARDWARE_PIXELS_WIDTH,
    HARDWARE_PIXELS_HEIGHT,
    HARDWARE_ORIENTATION,
    HARDWARE_DEVICE,
    HARDWARE_BOARD,
    HARDWARE_TYPE,
    HARDWARE_TAGS,
    HARDWARE_HOST,
    HARDWARE_PRODUCT,
    HARDWARE_DISPLAY,
    HARDWARE_HWD,
    NETWORK_CONNECTION_TYPE,
    NETWORK_CARRIER,
    NETWORK_METERED,
    MEMORY_TOTAL,
    MEMORY_AVAILABLE,
    MEMORY_LOW,
    MEMORY_THRESHOLD,
    MEMORY_APP_MAX_HEAP,
    MEMORY_APP_USED_HEAP,
    SOFTWARE_OS_VERSION,
    SOFTWARE_API_LEVEL,
    SOFTWARE_APP_PACKAGE,
    SOFTWARE_APP_VERSION,
    SOFTWARE_LANGUAGE,
    SOFTWARE_TIMEZONE,
    SOFTWARE_FINGERPRINT,
    LIFECYCLE_APP_VISIBILITY,
    LIFECYCLE_SECONDS_SINCE_START,
    TOTAL_ANR,
    TOTAL_CRASH
}

// Properties set from outside the providers, through DeviceProperties.addCustomProperty
public enum class CustomKey {
    ADS_IFA,
    NETWORK_READY,
    ROUND_TRIP_LATENCY,
    SESSION_ID;

    // A member, not an extension: `fun CustomKey.key()` would clash on the JVM with `key(CustomKey)`
    public fun key(): String = name.lowercase(Locale.US)
}

// The name a property is reported under
public fun key(key: Key): String = key.name.lowercase(Locale.US)

public fun key(key: CustomKey): String = key.key()
