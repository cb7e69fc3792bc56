/*
 * Registers each Rewarded under a random UUID string, which callers then pass to load, show and
 * destroy; any id not in the map makes those calls do nothing.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import java.util.UUID
import kotlin.jvm.JvmStatic

@Suppress("unused")
object RewardedProxy {

    private val createRewarded: () -> Rewarded = { Rewarded() }
    private val rewardeds = mutableMapOf<String, Rewarded>()

    @JvmStatic
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        listener: UnityRewardedListener
    ): String {
        val instanceId = UUID.randomUUID().toString()
        val rewarded = createRewarded()
        rewarded.create(activity, placementId, test, verbose, listener)
        // Stored only after create returns, so if it throws, no id is registered.
        rewardeds[instanceId] = rewarded
        return instanceId
    }

    @JvmStatic
    fun load(instanceId: String, customProperties: CustomPropertiesDto?) {
        rewardeds[instanceId]?.load(customProperties)
    }

    @JvmStatic
    fun show(instanceId: String, activity: Activity) {
        rewardeds[instanceId]?.show(activity)
    }

    @JvmStatic
    fun destroy(instanceId: String) {
        // Removing first means later calls with this id are silently ignored.
        rewardeds.remove(instanceId)?.destroy()
    }
}
