/*
 * Returns a new random version-4 UUID string on each call and can be passed wherever a () ->
 * String id generator is expected.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import java.util.UUID

internal object ErrorReportFactoryUuidGeneratorClosure : () -> String {
    override fun invoke(): String = UUID.randomUUID().toString()
}
