/*
 * Connects Google Ad Manager waterfall instances to the mediation core. initialize reads consent
 * and start options, applies the child-directed tag app-wide, and then goes through the shared
 * SingleInit, so Google starts once however many networks ask. Each adapter factory first turns
 * the instance params into GoogleLoadParams and answers InvalidConfiguration when that yields
 * null. Banner and rewarded adapters also get a logger prefixed with the partner name and ad unit.
 * Interstitial requests always get UnsupportedType.
 */
package com.drabenex.xmediator.mediation.google_ads.dfp

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.google_ads.SingleInit
import com.drabenex.xmediator.mediation.google_ads.clientbidding.ClientBiddingInitParams
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleInitParams
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.drabenex.xmediator.mediation.google_ads.utils.google
import com.drabenex.xmediator.mediation.google_ads.utils.setCOPPA
import java.lang.ref.WeakReference

// Google Ad Manager waterfall instances: banner and rewarded (Ad Manager has no interstitial adapter here).
// Shares the Google Mobile Ads start with the client-bidding network.
class XMediatorGoogleAdManagerMediationNetwork : MediationNetwork {

    /**
     * The params and context are ignored; the answer is the shared flag alone.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context): Either<AdapterLoadError, Boolean> =
        SingleInit.isInitialized()

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val initParams = GoogleInitParams.createFrom(params)
        // Runs on every initialize call, even after Google already started, so the latest
        // child-directed value is the one in effect.
        setCOPPA(initParams.consent.isChildDirected)
        return SingleInit.initialize(applicationContext, initParams)
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> =
        toLoadParams(application, params)?.let {
            // The banner gets a new WeakReference to the same activity, while the rewarded adapter
            // gets the caller's reference itself.
            GoogleAdManagerBannerAdapter(bannerSize, it, application, GoogleLogger.buildLogger(it, Category.google), WeakReference(activityWeakReference.get())).success()
        } ?: AdapterLoadError.InvalidConfiguration.error()

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> =
        toLoadParams(application, params)?.let {
            GoogleAdManagerRewardedAdapter(it, application, GoogleLogger.buildLogger(it, Category.google), activityWeakReference).success()
        } ?: AdapterLoadError.InvalidConfiguration.error()

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> = AdapterLoadError.UnsupportedType.error()

    // The instance names its ad unit ("adunit_id") and may carry Ad Manager key-values ("custom_targeting");
    // test mode, mediation name, focusability and consent are read as the client-bidding network reads them.
    private fun toLoadParams(context: Context, params: Map<String, Any>): GoogleLoadParams? {
        // A missing or non-string adunit_id makes the whole result null.
        val adunitId = params["adunit_id"] as? String ?: return null
        val common = ClientBiddingInitParams.from(context, params)
        // Custom-targeting keys and values are turned into strings, so {age: 30} becomes "age" to
        // "30". A non-map value gives null targeting.
        return GoogleLoadParams(
            adunitId,
            common.test,
            (params["custom_targeting"] as? Map<*, *>)?.entries?.associate { (key, value) -> "$key" to "$value" },
            null,
            common.partnerName,
            params["ad_instance_iid"] as? String,
            params["ad_instance_uuid"] as? String,
            null,
            common.initParams.consent,
            common.mediationName,
            common.blockDescendantsFocusability,
            null,
            false
        )
    }
}
