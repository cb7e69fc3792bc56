/*
 * Wraps the consent repository it is given and declares no members.
 */
package com.drabenex.xmediator.core.domain.consent

internal class ChildDirectedClearProcessor(private val consentRepository: ConsentInformationRepository)
