/*
 * Small value types for banner refresh timing and for app and view visibility; an AutorefreshTime
 * is either an interval in milliseconds or Never.
 */
package com.drabenex.xmediator.core.domain.banner

sealed class AutorefreshTime {
    data class Milliseconds(val value: Long) : AutorefreshTime()

    object Never : AutorefreshTime()
}

enum class AppVisibility {
    Foreground,
    Background,
}

enum class ViewVisibility {
    Shown,
    Hidden,
}
