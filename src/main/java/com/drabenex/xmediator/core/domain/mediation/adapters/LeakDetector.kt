/*
 * A hook for watching released objects. The default implementation only logs a debug line with the
 * target's simple class name and the description.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

interface LeakDetector {
    fun watch(target: Any, description: String)
}

object LeakDetectorDefault : LeakDetector {
    override fun watch(target: Any, description: String) {
        XMediatorLogger.debug { "Released ${target.javaClass.simpleName}: $description" }
    }
}
