/*
 * When invoked, builds a log message listing every mediated network's initialization result, each
 * formatted by Initialize.toNetworkResultMessage.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class InitializeInvokeClosure(private val mediationResult: MediationResult, private val initialize: Initialize) : () -> String {
    override fun invoke(): String = "Mediation initialization results: ${mediationResult.networks.map { initialize.toNetworkResultMessage(it) }}"
}
