/*
 * Builds a fresh AppDetails on each call by reading the current values from DIComponent and adding
 * fixed platform and SDK version strings.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.core.AppDetails

internal object DIComponentAppDetailsClosure : () -> AppDetails {
    override fun invoke(): AppDetails {
        // adapterVersions stays null when DIComponent has no adaptersVersionProvider.
        return AppDetails(
            appKey = DIComponent.appKey,
            platform = "android",
            sdkVersion = "1.28.0",
            bundleId = DIComponent.bundleId,
            appVersion = DIComponent.appVersion,
            clientVersion = DIComponent.clientVersion,
            adapterVersions = DIComponent.adaptersVersionProvider?.adapterVersions,
        )
    }
}
