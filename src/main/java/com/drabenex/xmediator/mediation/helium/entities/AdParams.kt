package com.drabenex.xmediator.mediation.helium.entities

import com.chartboost.heliumsdk.ad.ChartboostMediationFullscreenAd
import com.chartboost.heliumsdk.ad.HeliumBannerAd

// The won fullscreen ad the bidder loaded, with its placement
data class FullscreenParams(
    val ad: ChartboostMediationFullscreenAd,
    val placementId: String,
    val consent: Consent
)

// The won banner the bidder loaded, with its placement
data class BannerParams(
    val ad: HeliumBannerAd,
    val placementId: String,
    val consent: Consent
)
