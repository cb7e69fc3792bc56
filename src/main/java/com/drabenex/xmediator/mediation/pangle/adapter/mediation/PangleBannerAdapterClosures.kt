/*
 * Log message builders for the Pangle waterfall banner's load and interaction callbacks. Each is a
 * () -> String, so its text is made only when it is invoked. The load messages are built from
 * onError and onAdLoaded, and the interaction messages from onAdShowed, onAdClicked and
 * onAdDismissed.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.mediation

internal class PangleBannerAdapterMakeAdLoadListenerOnErrorClosure(
    private val adapter: PangleBannerAdapter,
    private val code: Int,
    private val message: String?,
) : () -> String {
    /**
     * A null message prints as "null", so code 3 with no message gives "Banner: onError (3) null".
     */
    override fun invoke(): String = "Banner: onError ($code) $message"
}

internal class PangleBannerAdapterMakeAdLoadListenerOnAdLoadedClosure(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdLoaded"
}

/**
 * Apart from onError, the text of each builder is fixed and the same for every banner.
 */
internal class PangleBannerAdapterInteractionListenerOnAdShowedClosure(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdShowed"
}

internal class PangleBannerAdapterInteractionListenerOnAdClickedClosure(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdClicked"
}

internal class PangleBannerAdapterInteractionListenerOnAdDismissedClosure(private val adapter: PangleBannerAdapter) : () -> String {
    override fun invoke(): String = "Banner: onAdDismissed"
}
