/*
 * Returns a new InMemoryConsentInformationRepository, built with no arguments, on every call.
 * Whether it is shared depends on how DIComponent holds the result.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.consent.InMemoryConsentInformationRepository

internal object DIComponentConsentRepositoryClosure : () -> InMemoryConsentInformationRepository {
    override fun invoke(): InMemoryConsentInformationRepository {
        return InMemoryConsentInformationRepository()
    }
}
