/*
 * Builds the Loadable for one banner waterfall slot. The banner size fixed at construction, the
 * configuration's params, the application and the weak activity reference go to the mediation
 * network wrapper. A successful adapter is wrapped in BannerAdapterWrapper, and an adapter error
 * is returned as an error.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapper
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

internal class BannerLoadableFactory(private val bannerSize: Banner.Size) : LoadableFactory {
    override suspend fun create(
        mediationNetworkWrapper: MediationNetworkWrapper,
        config: WaterfallAdapterConfiguration,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> {
        val bannerAdapter = mediationNetworkWrapper.createBannerAdapter(
            bannerSize = bannerSize,
            params = config.params,
            application = application,
            activityWeakReference = activityWeakReference,
        )
        // The error branch re-wraps the same AdapterLoadError value, so callers see the network's
        // own failure rather than a new one.
        return when (bannerAdapter) {
            is Either.Error -> bannerAdapter.error.error()
            is Either.Success -> BannerAdapterWrapper(bannerAdapter.value).success()
        }
    }
}
