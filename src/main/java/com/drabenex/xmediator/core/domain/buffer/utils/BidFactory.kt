/*
 * Builds the bid-gathering step for a buffered fullscreen placement by passing its id and ad type,
 * together with the uuid and the app and activity references, to the dependency container.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.GetBids
import java.lang.ref.WeakReference

internal object BidFactory {
    fun createBidsDefault(
        item: Placement,
        uuid: String,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): GetBids = DIComponent.createFullscreenBids(item.placementId, item.adType, application, activityWeakReference, uuid)
}
