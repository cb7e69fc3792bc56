/*
 * Forwards IronSource demand-only rewarded video callbacks to the adapter listener registered
 * under each callback's instance id. This singleton becomes the SDK's rewarded video listener
 * whenever an adapter registers.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

object IronSourceRewardedManager : IronSourceManager<RewardedAdapterListener>(),
    ISDemandOnlyRewardedVideoListener {
    /**
     * Called on every registerAdapter, even refused ones, reinstalling this object as the SDK
     * listener.
     */
    override fun resetListener() {
        IronSource.setISDemandOnlyRewardedVideoListener(this)
    }

    /**
     * An unregistered or collected adapter yields null here, dropping the event.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdLoadSuccess(instanceId)
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onRewardedVideoAdLoadFailed(instanceId, error)
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdOpened(instanceId)
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdClosed(instanceId)
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onRewardedVideoAdShowFailed(instanceId, error)
    }

    override fun onRewardedVideoAdClicked(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdClicked(instanceId)
    }

    /**
     * A reward reaches only the adapter currently holding this id, and none is delivered if it was
     * unregistered or collected.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String) {
        getInstance(instanceId)?.onRewardedVideoAdRewarded(instanceId)
    }
}
