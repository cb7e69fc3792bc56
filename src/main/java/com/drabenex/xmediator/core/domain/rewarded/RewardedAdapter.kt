/*
 * A fullscreen adapter that carries a listener notified when the user earns a reward.
 */
package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

abstract class RewardedAdapter : InterstitialAdapter() {
    var rewardListener: RewardListener? = null
}

interface RewardListener {
    fun onEarnReward()
}
