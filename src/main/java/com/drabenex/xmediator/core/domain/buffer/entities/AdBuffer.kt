/*
 * Pairs a bid result and placement with the waterfall outcome, which holds either a failure or a
 * loaded result.
 */
package com.drabenex.xmediator.core.domain.buffer.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class AdBuffer(
    val bidResult: BidResult,
    val placement: Placement,
    val waterfallResult: Either<WaterfallFailure, WaterfallLoaded>,
) {
    /**
     * True only when the waterfall result is the Success side holding WaterfallLoaded; a
     * WaterfallFailure makes this false.
     */
    val isFill: Boolean
        get() = waterfallResult is Either.Success
}
