package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

// An adapter gets the SDK's callbacks of its own instance, forwarded by the managers from the SDK's single listener
typealias InterstitialAdapterListener = ISDemandOnlyInterstitialListener

typealias RewardedAdapterListener = ISDemandOnlyRewardedVideoListener
