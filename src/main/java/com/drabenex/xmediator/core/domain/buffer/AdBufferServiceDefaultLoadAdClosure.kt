/*
 * Builds the log message announcing that an ad for the given placement is loading.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.Placement

internal class AdBufferServiceDefaultLoadAdClosure(private val placement: Placement) : () -> String {
    override fun invoke() =
        "Loading $placement"
}
