/*
 * Builds a waterfall resolver through DIComponent from a Placement by splitting it into its
 * placement id and ad type. The resolver also receives a notifier service created for the same
 * placement id, ad type and uuid.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import android.app.Activity
import android.app.Application

import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.domain.buffer.entities.Placement
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfallInterface

import java.lang.ref.WeakReference

internal object ResolveWaterfallFactory {

    /**
     * The activity arrives only as a WeakReference and is passed on as one. The uuid, test and
     * verbose flags go to the resolver unchanged, and createNotifierService is called again on
     * every invocation.
     */
    internal fun createResolveWaterfall(
        placement: Placement,
        uuid: String,
        test: Boolean,
        application: Application,
        verbose: Boolean,
        weakReference: WeakReference<Activity>,
    ): ResolveWaterfallInterface =
        DIComponent.createResolveWaterfall(
            placement.placementId,
            placement.adType,
            uuid,
            test,
            verbose,
            application,
            weakReference,
            notifierService = DIComponent.createNotifierService(
                placement.placementId,
                placement.adType,
                uuid
            ),
        )

}
