package com.drabenex.xmediator.mediation.mintegral.utils

import android.content.Context
import com.mbridge.msdk.mbbid.out.BidManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Mintegral's bidding token (buyer uid), asked of the SDK once it is initialized and then kept
internal class BidderTokenProviderCache {

    private val mutex = Mutex()
    private var applicationContext: Context? = null
    private var bidderToken: String? = null

    fun initialize(context: Context) {
        applicationContext = context.applicationContext ?: context
    }

    suspend fun fetchBidderToken(): String? = mutex.withLock {
        bidderToken ?: applicationContext?.let { BidManager.getBuyerUid(it) }?.also { bidderToken = it }
    }
}
