/*
 * Log message builders for a Pangle banner bid's load callbacks, each text prefixed with the bid's
 * id.
 */
package com.drabenex.xmediator.mediation.pangle.adapter.bidder

internal class PangleBannerC2SAdapterLoadListenerOnErrorClosure(
    private val adapter: PangleBannerC2SAdapter,
    private val code: Int,
    private val message: String?,
) : () -> String {
    /**
     * For example, code 7 with a null message gives "Banner bid <id>: onError (7) null".
     */
    override fun invoke(): String = "Banner bid ${adapter.bidSlot.bidID}: onError ($code) $message"
}

internal class PangleBannerC2SAdapterLoadListenerOnAdLoadedClosure(private val adapter: PangleBannerC2SAdapter) : () -> String {
    override fun invoke(): String = "Banner bid ${adapter.bidSlot.bidID}: onAdLoaded"
}
