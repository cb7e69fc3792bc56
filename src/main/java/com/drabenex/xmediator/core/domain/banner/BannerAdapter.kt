package com.drabenex.xmediator.core.domain.banner

import android.view.View
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

/**
 * An ad shown inside the app's layout through its view.
 */
interface Embeddable : Loadable {
    var view: View?
    var showListener: AdapterShowListener?

    // True when the network reports its own impressions through onNetworkImpression
    var networkImpressionAware: Boolean
}

interface BannerAdapter : Embeddable
