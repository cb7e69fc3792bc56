/*
 * Holds one adapter's configuration (identity, class name, parameters, eCPM, timeout, confidence
 * level and partner mode) and converts it into an InternalInstanceInformation.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.initialization.entities.PartnerMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalInstanceInformation

data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration,
    val confidence: Int,
    val notifyParams: Map<String, Any>?,
    val mode: PartnerMode
) {

    /**
     * Passes on only id, name, classname, ecpm and notifyParams, so params, timeout, confidence
     * and mode are left out.
     */
    fun toInstanceInformation() =
        InternalInstanceInformation(
            id,
            name,
            classname,
            ecpm,
            notifyParams
        )

    companion object {
        // Confidence levels rise in steps of 10, with -1 below them all; the constructor does not
        // check that confidence is one of these values.
        const val CONFIDENCE_NONE = -1
        const val CONFIDENCE_LOW = 10
        const val CONFIDENCE_MEDIUM = 20
        const val CONFIDENCE_HIGH = 30
    }
}
