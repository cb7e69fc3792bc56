/*
 * Talks to the backend at startup and derives session data from it. find posts the init request,
 * applies the returned toggles, then maps the body. PrebidPartnersRepository reads its partners
 * from the session params.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.SessionParamsRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.infrastructure.api.InitializationApi
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.handleRequest

internal class InitializationRepositoryDefault(
    private val initializationApi: InitializationApi,
) : InitializationRepository {
    override suspend fun find(initializationRequest: InitializationRequest): Either<HttpError, InitResponse> =
        handleRequest {
            val response = initializationApi.init(InitializationRequestDTO.from(initializationRequest))
            val body = response.body()
            // check throws unless the response is a 2xx with a body, putting the code and body in
            // its message. So the lines below only ever see a usable body.
            check(response.isSuccessful && body != null) { "${response.code()} - $body" }
            // Toggles are applied before the mapping, so they take effect even if toInitResponse
            // throws.
            XMediatorToggles.setInternalToggles(body.toggles)
            body.toInitResponse()
        }
}

/**
 * The names of the session's client-bidding partners, whose instances only make sense with a fresh bid.
 */
internal class PrebidPartnersRepository(private val sessionParamsRepository: SessionParamsRepository) {
    /**
     * Any mode other than MEDIATION counts, and duplicates are kept. For example, partners A
     * (MEDIATION) and B (another mode) give [B].
     */
    fun getPrebidPartners(): Collection<String> =
        sessionParamsRepository.partners.filter { it.mode != PartnerMode.MEDIATION }.map { it.name }
}
