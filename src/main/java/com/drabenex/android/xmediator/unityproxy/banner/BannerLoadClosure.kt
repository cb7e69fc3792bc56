/*
 * Defers a banner load. When invoked, it loads the wrapped banner with the converted custom
 * properties, or with an empty CustomProperties when Unity sent none.
 */
package com.drabenex.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toCustomProperties
import com.drabenex.xmediator.core.api.entities.CustomProperties

internal class BannerLoadClosure(
    private val customProperties: CustomPropertiesDto?,
    private val banner: Banner
) : () -> Unit {

    override fun invoke() {
        banner.banner.load(customProperties?.toCustomProperties() ?: CustomProperties())
    }
}
