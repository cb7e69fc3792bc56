package com.drabenex.xmediator.core.utils

/**
 * Supplies the base URL of the XMediator backend. It is a setting of the host app: the system property
 * `xmediator.host`, or else the environment variable `XMEDIATOR_HOST`.
 */
object HostSupplier {
    const val HOST_PROPERTY = "xmediator.host"

    @JvmStatic
    fun getHost(): String {
        val host = System.getProperty(HOST_PROPERTY) ?: System.getenv("XMEDIATOR_HOST")
            ?: error("The XMediator backend host is not set: set the '$HOST_PROPERTY' property.")
        return if (host.endsWith("/")) host else "$host/"
    }
}
