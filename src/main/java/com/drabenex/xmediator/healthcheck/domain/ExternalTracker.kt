package com.drabenex.xmediator.healthcheck.domain

// A tracker that also hands properties to the crash reporters the app embeds
internal interface ExternalTracker : Tracker {
    /**
     * Takes one property per call.
     */
    fun addExternalProperty(externalProperty: ExternalProperty)
}
