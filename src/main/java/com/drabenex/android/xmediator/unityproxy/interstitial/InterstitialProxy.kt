/*
 * Keeps Interstitial wrappers in a map keyed by a random UUID string, so Unity code refers to each
 * ad by that id. create returns the id, and load, show and destroy look it up.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID

object InterstitialProxy {

    private val createInterstitial: () -> Interstitial = {
        Interstitial()
    }

    private val interstitials = mutableMapOf<String, Interstitial>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityInterstitialListener
    ): String {
        val instanceId = UUID.randomUUID().toString()
        createInterstitial.invoke().let {
            it.create(activity, placementId, test, verbose, listener)
            interstitials[instanceId] = it
        }
        return instanceId
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        // An unknown or destroyed id matches nothing, so the call does nothing.
        interstitials[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        interstitials[instanceId]?.show(activity)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Because the entry is removed first, later calls with this id are ignored.
        interstitials.remove(instanceId)?.destroy()
    }

}
