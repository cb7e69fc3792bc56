/*
 * Wraps the shared logger so every line of one load carries the same prefix. Each message lambda
 * runs only inside the shared logger's own lambda.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams

// Logs of one Google load, prefixed with its partner name and ad unit
class GoogleLogger private constructor(private val category: Category, private val prefix: String) {

    fun debug(message: () -> String) {
        XMediatorLogger.debug(category) { "$prefix ${message()}" }
    }

    fun info(message: () -> String) {
        XMediatorLogger.info(category) { "$prefix ${message()}" }
    }

    fun warning(message: () -> String) {
        XMediatorLogger.warning(category) { "$prefix ${message()}" }
    }

    fun error(message: () -> String) {
        XMediatorLogger.error(category) { "$prefix ${message()}" }
    }

    companion object {
        /**
         * Null parts are left out. Partner name P and ad unit U give "[P U]", and a null partner
         * name gives "[U]".
         */
        fun buildLogger(loadParams: GoogleLoadParams, category: Category): GoogleLogger =
            GoogleLogger(category, "[${listOfNotNull(loadParams.partnerName, loadParams.adunitId).joinToString(" ")}]")
    }
}
