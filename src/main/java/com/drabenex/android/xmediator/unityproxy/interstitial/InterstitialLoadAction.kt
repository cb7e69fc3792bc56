/*
 * Defers an interstitial load. When invoked, it converts the custom properties and loads, passing
 * null rather than an empty CustomProperties when Unity sent none.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toCustomProperties

internal class InterstitialLoadAction(
    private val customProperties: CustomPropertiesDto?,
    private val interstitial: Interstitial
) : () -> Unit {

    override fun invoke() {
        interstitial.interstitial.load(customProperties?.toCustomProperties())
    }
}
