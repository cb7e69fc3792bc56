/*
 * Notifies the banner of an impression for the waterfall's load result, then raises
 * onNetworkImpression on the adapter's show listener only when an adapter exists and is not
 * networkImpressionAware.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoaded

internal class BannerAutorefreshOnWaterfallFillImpressionClosure(
    private val banner: Banner,
    private val waterfallLoaded: WaterfallLoaded
) : () -> Unit {
    override fun invoke() {
        banner.notifyImpression(waterfallLoaded.loadResult)
        val adapter = banner.adapter
        if (adapter != null && !adapter.networkImpressionAware) {
            adapter.showListener?.onNetworkImpression()
        }
    }
}
