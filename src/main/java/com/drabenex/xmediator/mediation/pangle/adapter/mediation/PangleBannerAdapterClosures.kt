package com.drabenex.xmediator.mediation.pangle.adapter.mediation

internal class PangleBannerAdapterMakeAdLoadListenerOnErrorClosure1x1(
    private val adapter: PangleBannerAdapter,
    private val code: Int,
    private val message: String?,
) : () -> String {
    override fun invoke(): String = "Banner: onError ($code) $message"
}

internal class PangleBannerAdapterMakeAdLoadListenerOnAdLoadedClosure1x1(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdLoaded"
}

internal class PangleBannerAdapterInteractionListenerOnAdShowedClosure1x1(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdShowed"
}

internal class PangleBannerAdapterInteractionListenerOnAdClickedClosure1x1(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdClicked"
}

internal class PangleBannerAdapterInteractionListenerOnAdDismissedClosure1x1(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdDismissed"
}
