/*
 * Builds the CustomAdapter for a Mintegral fullscreen load, choosing the rewarded or interstitial
 * implementation by a flag. Each implementation has two handler slots but fills only one on load:
 * the plain handler when bidToken is null, otherwise the Bid handler loaded from that token. show
 * and isReady consult whichever slot is set. One private SDK listener per implementation turns SDK
 * callbacks into CustomAdapter.Listener events, reading the complete-view flag from the close
 * info.
 */
package com.drabenex.xmediator.mediation.mintegral.adapters

import android.content.Context
import com.drabenex.xmediator.mediation.mintegral.MintegralLoadParams
import com.mbridge.msdk.newinterstitial.out.MBBidNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

// A params' bid token (the server bid's payload) selects the SDK's Bid handler, which loads that bid
internal class CustomAdapterFactory {

    /**
     * isRewarded true yields RewardedCustomAdapter and false yields InterstitialCustomAdapter;
     * both keep the given params for load and show.
     */
    fun create(loadParams: MintegralLoadParams, isRewarded: Boolean): CustomAdapter =
        if (isRewarded) RewardedCustomAdapter(loadParams) else InterstitialCustomAdapter(loadParams)
}

/**
 * The interstitial side uses MBNewInterstitialHandler for waterfall loads and
 * MBBidNewInterstitialHandler for bids.
 */
private class InterstitialCustomAdapter(private val loadParams: MintegralLoadParams) : CustomAdapter {

    override var listener: CustomAdapter.Listener? = null
    private var handler: MBNewInterstitialHandler? = null
    private var bidHandler: MBBidNewInterstitialHandler? = null

    /**
     * Elvis chain: the handler's isReady after a waterfall load, else the bidHandler's isBidReady,
     * else false when neither was created.
     */
    override val isReady: Boolean
        get() = handler?.isReady ?: bidHandler?.isBidReady ?: false

    override fun load(context: Context) {
        val bidToken = loadParams.bidToken
        // A null token means a waterfall load; any other value is treated as a server bid and
        // loaded with loadFromBid.
        if (bidToken == null) {
            handler = MBNewInterstitialHandler(context, loadParams.placementId, loadParams.unitId).apply {
                setInterstitialVideoListener(handlerListener)
                load()
            }
        } else {
            bidHandler = MBBidNewInterstitialHandler(context, loadParams.placementId, loadParams.unitId).apply {
                setInterstitialVideoListener(handlerListener)
                loadFromBid(bidToken)
            }
        }
    }

    /**
     * Both calls are made, and the safe call skips whichever slot load left null.
     */
    override fun show() {
        handler?.show()
        bidHandler?.showFromBid()
    }

    private val handlerListener = object : NewInterstitialListener {
        override fun onResourceLoadSuccess(ids: MBridgeIds) {
            listener?.onLoaded()
        }

        override fun onResourceLoadFail(ids: MBridgeIds, errorMsg: String?) {
            listener?.onFailedToLoad(errorMsg)
        }

        override fun onAdShow(ids: MBridgeIds) {
            listener?.onShowed()
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String?) {
            listener?.onFailedToShow(errorMsg)
        }

        override fun onAdClicked(ids: MBridgeIds) {
            listener?.onClicked()
        }

        override fun onAdClose(ids: MBridgeIds, info: RewardInfo?) {
            // A missing RewardInfo counts as not completed; for example, a null info gives
            // onClosed(false).
            listener?.onClosed(info?.isCompleteView == true)
        }
    }
}

/**
 * The rewarded side uses MBRewardVideoHandler or MBBidRewardVideoHandler and shows with the
 * params' rewardId.
 */
private class RewardedCustomAdapter(private val loadParams: MintegralLoadParams) : CustomAdapter {

    override var listener: CustomAdapter.Listener? = null
    private var handler: MBRewardVideoHandler? = null
    private var bidHandler: MBBidRewardVideoHandler? = null

    /**
     * Same fallback order as the interstitial: waterfall handler first, then the bid handler, else
     * false.
     */
    override val isReady: Boolean
        get() = handler?.isReady ?: bidHandler?.isBidReady ?: false

    override fun load(context: Context) {
        val bidToken = loadParams.bidToken
        if (bidToken == null) {
            handler = MBRewardVideoHandler(context, loadParams.placementId, loadParams.unitId).apply {
                setRewardVideoListener(handlerListener)
                load()
            }
        } else {
            bidHandler = MBBidRewardVideoHandler(context, loadParams.placementId, loadParams.unitId).apply {
                setRewardVideoListener(handlerListener)
                loadFromBid(bidToken)
            }
        }
    }

    override fun show() {
        // The rewardId from the params is passed to whichever handler exists.
        handler?.show(loadParams.rewardId)
        bidHandler?.showFromBid(loadParams.rewardId)
    }

    private val handlerListener = object : RewardVideoListener {
        override fun onVideoLoadSuccess(ids: MBridgeIds) {
            listener?.onLoaded()
        }

        override fun onVideoLoadFail(ids: MBridgeIds, errorMsg: String?) {
            listener?.onFailedToLoad(errorMsg)
        }

        override fun onAdShow(ids: MBridgeIds) {
            listener?.onShowed()
        }

        override fun onShowFail(ids: MBridgeIds, errorMsg: String?) {
            listener?.onFailedToShow(errorMsg)
        }

        override fun onVideoAdClicked(ids: MBridgeIds) {
            listener?.onClicked()
        }

        override fun onAdClose(ids: MBridgeIds, info: RewardInfo?) {
            // Completion decides the reward further up; a null info reports the view as not
            // completed.
            listener?.onClosed(info?.isCompleteView == true)
        }
    }
}
