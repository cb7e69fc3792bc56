/*
 * Produces a new LocalCMPEnrichedConsentRepository on each call. It is given the application as
 * its context and DIComponent's consentRepository as its consent information source.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.consent.LocalCMPEnrichedConsentRepository

internal object DIComponentCmpEnrichedConsentRepositoryClosure : () -> LocalCMPEnrichedConsentRepository {
    override fun invoke(): LocalCMPEnrichedConsentRepository {
        return LocalCMPEnrichedConsentRepository(
            context = DIComponent.application,
            consentInformationRepository = DIComponent.consentRepository
        )
    }
}
