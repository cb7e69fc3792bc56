/*
 * Forwards IronSource demand-only interstitial callbacks to the adapter listener registered under
 * each callback's instance id. This singleton becomes the SDK's interstitial listener whenever an
 * adapter registers.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.logger.IronSourceError

object IronSourceInterstitialManager : IronSourceManager<InterstitialAdapterListener>(),
    ISDemandOnlyInterstitialListener {
    /**
     * Invoked by registerAdapter on every registration, including refused ones, so this object is
     * set as the SDK listener again each time.
     */
    override fun resetListener() {
        IronSource.setISDemandOnlyInterstitialListener(this)
    }

    /**
     * Every callback resolves its adapter by id; an unregistered or collected adapter yields null
     * and the event is dropped.
     */
    override fun onInterstitialAdReady(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdReady(instanceId)
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onInterstitialAdLoadFailed(instanceId, error)
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdOpened(instanceId)
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdClosed(instanceId)
    }

    override fun onInterstitialAdShowFailed(instanceId: String, error: IronSourceError) {
        getInstance(instanceId)?.onInterstitialAdShowFailed(instanceId, error)
    }

    override fun onInterstitialAdClicked(instanceId: String) {
        getInstance(instanceId)?.onInterstitialAdClicked(instanceId)
    }
}
