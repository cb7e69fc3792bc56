/*
 * Builds the startup log message listing the placement IDs of every configured placement, in
 * configuration order.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.buffer.entities.BufferConfiguration

internal class AdBufferServiceDefaultStartClosure(private val bufferConfiguration: BufferConfiguration) : () -> String {
    override fun invoke() =
        "Init for ${bufferConfiguration.placementsConfigurations.map { it.placement.placementId }}"
}
