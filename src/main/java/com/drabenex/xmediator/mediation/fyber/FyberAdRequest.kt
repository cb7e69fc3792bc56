package com.drabenex.xmediator.mediation.fyber

import com.fyber.inneractive.sdk.external.InneractiveAdRequest

// The Fyber request of a waterfall instance (shared by the fullscreen and banner adapters)
internal fun FyberLoadParams.toAdRequest(): InneractiveAdRequest =
    InneractiveAdRequest(spotId).apply {
        keywords?.also { setKeywords(it) }
        muteVideo?.also { setMuteVideo(it) }
    }
