/*
 * Drives the SDK through one pass over each ad format. onCreate makes a FrameLayout the whole
 * screen, registers the interstitial, rewarded and banner listeners, and only then starts the SDK,
 * because the first load comes from the start callback and every later step comes from a listener.
 * The chain runs: start success, interstitial load and show, its dismissal loads the rewarded ad,
 * that dismissal creates, attaches and loads the banner, and the banner's first impression opens
 * the debugging suite. The listeners share the shown set, which limits each placement to one show
 * or suite opening.
 */
package com.drabenex.xmediator.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.api.XMediatorAds

/**
 * An app's screen that uses XMediator: it starts the SDK, shows an interstitial, then a rewarded ad, then puts a
 * banner in its layout and opens the debugging suite, printing each callback it gets.
 */
class ExampleActivity : Activity() {
    /**
     * Set in onCreate before any listener can fire. The banner's view is added to it when the
     * rewarded ad is dismissed.
     */
    private lateinit var bannerContainer: FrameLayout
    /**
     * Placement ids already acted on, shared by all three listeners. add returns false for an id
     * already present, so a repeated onLoaded or onImpression does nothing more. The three ids
     * differ, so they never block each other.
     */
    private val shown = mutableSetOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bannerContainer = FrameLayout(this)
        setContentView(bannerContainer)

        XMediatorAds.interstitial.addListener(object : InterstitialAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                log("Interstitial $placementId loaded: ${loadResult.describe()}")
                if (shown.add(placementId)) XMediatorAds.interstitial.show(placementId, this@ExampleActivity)
            }

            override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
                log("Interstitial $placementId failed to load: $loadError")

            override fun onShowed(placementId: String) = log("Interstitial $placementId showed")

            override fun onImpression(placementId: String, impressionData: ImpressionData) =
                log("Interstitial $placementId impression: ${impressionData.describe()}")

            override fun onDismissed(placementId: String) {
                log("Interstitial $placementId dismissed")
                // The rewarded ad is only requested once the interstitial has closed.
                XMediatorAds.rewarded.load(REWARDED)
            }
        })

        XMediatorAds.rewarded.addListener(object : RewardedAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                log("Rewarded $placementId loaded: ${loadResult.describe()}")
                if (shown.add(placementId)) XMediatorAds.rewarded.show(placementId, this@ExampleActivity)
            }

            override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
                log("Rewarded $placementId failed to load: $loadError")

            override fun onShowed(placementId: String) = log("Rewarded $placementId showed")

            override fun onImpression(placementId: String, impressionData: ImpressionData) =
                log("Rewarded $placementId impression: ${impressionData.describe()}")

            override fun onEarnedReward(placementId: String) = log("Rewarded $placementId earned the reward")

            override fun onDismissed(placementId: String) {
                log("Rewarded $placementId dismissed")
                // The banner is created only after the rewarded ad closes. It is created before
                // its view is fetched, and that view is in the container before load is called.
                XMediatorAds.banner.create(BANNER, Banner.Size.Phone)
                bannerContainer.addView(XMediatorAds.banner.getView(BANNER))
                XMediatorAds.banner.load(BANNER)
            }
        })

        XMediatorAds.banner.addListener(object : BannerAds.Listener {
            override fun onLoaded(placementId: String, loadResult: LoadResult) {
                // The cast throws if the banner's view is not a ViewGroup. With no child yet,
                // getChildAt returns null and the log prints null.
                val view = XMediatorAds.banner.getView(placementId) as ViewGroup
                log("Banner $placementId loaded: ${loadResult.describe()}; its view holds a ${view.getChildAt(0)?.javaClass?.simpleName}")
            }

            override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) =
                log("Banner $placementId failed to load: $loadError")

            override fun onImpression(placementId: String, impressionData: ImpressionData) {
                log("Banner $placementId impression: ${impressionData.describe()}")
                // Only the first banner impression opens the suite, because BANNER is then in
                // shown.
                if (shown.add(placementId)) XMediatorAds.openDebuggingSuite(this@ExampleActivity)
            }
        })

        XMediatorAds.startWith(this, APP_KEY, InitSettings(verbose = true)) { result ->
            log("Init result: $result")
            // Any other result is only logged, and nothing is loaded.
            if (result == InitResult.Success) XMediatorAds.interstitial.load(INTERSTITIAL)
        }
    }

    /**
     * Lists each instance with its network name, eCPM and outcome, joined by ", ". For example, a
     * filled A at 1.5 and an untried B at 0.8 give "A at eCPM 1.5 filled, B at eCPM 0.8 not
     * tried". No instances give an empty string.
     */
    private fun LoadResult.describe() = instances.joinToString { instance ->
        val outcome = when (instance) {
            is InstanceResult.Success -> "filled"
            is InstanceResult.Failure -> "failed (${instance.error.message})"
            is InstanceResult.Unused -> "not tried"
        }
        "${instance.information.name} at eCPM ${instance.information.ecpm} $outcome"
    }

    private fun ImpressionData.describe() = "$networkName, eCPM $ecpm"

    private fun log(message: String) = println("[Example] $message")

    companion object {
        const val APP_KEY = "example-app"
        const val INTERSTITIAL = "interstitial"
        const val REWARDED = "rewarded"
        const val BANNER = "banner"
    }
}
