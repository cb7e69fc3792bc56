package com.drabenex.xmediator.core.utils.logging

/**
 * Logs the events of one ad instance, tagged with its uuid.
 */
class AdTypeLogger(adTypeName: String, private val uuid: String) {
    private val category = Category(adTypeName.uppercase())

    fun log(level: Level, message: () -> String?) {
        XMediatorLogger.log(level, category) { message()?.let { "($uuid) $it" } }
    }
}
