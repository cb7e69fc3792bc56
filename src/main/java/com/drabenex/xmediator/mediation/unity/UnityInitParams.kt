/*
 * Parses the Unity start settings from a loose params map. A null map, or a missing or blank game
 * id, is rejected with a logged warning and InvalidConfiguration.
 */
package com.drabenex.xmediator.mediation.unity

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.unity.utils.unity

internal data class UnityInitParams(
    val gameId: String,
    val testMode: Boolean
) {
    companion object {
        // Read as Any?: the params map also holds non-String values (consent flags)
        fun createFrom(params: Map<String, Any?>?): Either<AdapterLoadError, UnityInitParams> {
            // toString lets a non-String value, such as a number, still serve as the game id, and
            // a null map yields a null gameId.
            val gameId = params?.get("game_id")?.toString()
            // Only a value whose text is "true", ignoring case, turns test mode on; any other
            // value or a missing key gives false.
            val testMode = params?.get("test_mode")?.toString()?.toBoolean() ?: false

            return if (gameId.isNullOrBlank()) {
                XMediatorLogger.warning(Category.unity) { "Invalid Unity init params: $params" }
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(UnityInitParams(gameId, testMode))
            }
        }
    }
}
