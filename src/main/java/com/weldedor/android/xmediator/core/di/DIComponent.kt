/*
 * Holds the SDK's process-wide state and builds the public ad facades. startWith must run before
 * requireActivity can succeed; each call replaces the activity provider and stores the test and
 * verbose flags. Each provide call creates a fresh event notifier and passes that same instance to
 * both the facade and its wrapper factory, so the two share it. The single notifiedEcpmService is
 * shared by every interstitial and rewarded factory built here.
 */
package com.weldedor.android.xmediator.core.di

import android.app.Activity
import com.weldedor.android.xmediator.core.api.BannerAds
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.banner.BannerEventNotifier
import com.weldedor.android.xmediator.core.banner.BannerWrapperFactory
import com.weldedor.android.xmediator.core.domain.context.DefaultActivityProvider
import com.weldedor.android.xmediator.core.domain.context.MediationActivityProvider
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import com.weldedor.android.xmediator.core.domain.context.ToggleableActivityProvider
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingAdFactory
import com.weldedor.android.xmediator.core.fullscreen.FullscreenAds
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.InterstitialFullscreenWrapperFactory
import com.weldedor.android.xmediator.core.fullscreen.RewardedFullscreenWrapperFactory

internal object DIComponent {
    /**
     * Created once with the object and passed to every AutoLoadingAdFactory built below, so
     * interstitial and rewarded ads use this one instance.
     */
    internal val notifiedEcpmService = NotifiedEcpmService()

    /**
     * Unset until startWith runs; reading it earlier throws UninitializedPropertyAccessException,
     * which is why the members below check isInitialized first.
     */
    internal lateinit var activityProvider: ToggleableActivityProvider
    internal var test: Boolean = false
    internal var verbose: Boolean = false

    fun startWith(
        activity: Activity,
        test: Boolean,
        verbose: Boolean
    ) {
        // A second call builds a new provider that again holds the given activity as default, so
        // an earlier disableDefaultActivity on the old provider no longer applies.
        activityProvider = ToggleableActivityProvider(
            mediationActivityProvider = MediationActivityProvider(),
            defaultActivityProvider = DefaultActivityProvider(weakActivity = activity)
        )
        this.test = test
        this.verbose = verbose
    }

    /**
     * Disables the default activity provided on initialization.
     */
    fun disableDefaultActivity() {
        // Before startWith there is no provider yet, so the call does nothing instead of throwing.
        if (::activityProvider.isInitialized) {
            activityProvider.removeDefaultActivity()
        }
    }

    /**
     * The activity ads are created (and by default shown) with. Read only when an ad is made: XMediatorAds builds
     * its facades before startWith sets [activityProvider].
     */
    fun requireActivity(): Activity = checkNotNull(
        if (::activityProvider.isInitialized) activityProvider.get() else null
    ) { "XMediatorAds has no activity: call XMediatorAds.startWith first" }

    fun provideInterstitialAds(): InterstitialAds {
        // The same notifier instance goes to the facade and to the wrapper factory, so both refer
        // to one object.
        val eventNotifier = FullscreenEventNotifier()
        return InterstitialAds(
            eventNotifier = eventNotifier,
            fullscreenAds = FullscreenAds(
                autoLoadingAdFactory = AutoLoadingAdFactory(
                    fullscreenWrapperFactory = InterstitialFullscreenWrapperFactory(
                        callbackNotifier = eventNotifier
                    ),
                    notifiedEcpmService = notifiedEcpmService
                )
            )
        )
    }

    fun provideRewardedAds(): RewardedAds {
        // Wired like the interstitial path, but with RewardedFullscreenWrapperFactory; it gets its
        // own notifier and shares only notifiedEcpmService.
        val eventNotifier = FullscreenEventNotifier()
        return RewardedAds(
            eventNotifier = eventNotifier,
            fullscreenAds = FullscreenAds(
                AutoLoadingAdFactory(
                    fullscreenWrapperFactory = RewardedFullscreenWrapperFactory(
                        callbackNotifier = eventNotifier
                    ),
                    notifiedEcpmService = notifiedEcpmService
                )
            )
        )
    }

    fun provideBannerAds(): BannerAds {
        // Banners skip AutoLoadingAdFactory and the eCPM service; the notifier is shared only
        // between the facade and BannerWrapperFactory.
        val eventNotifier = BannerEventNotifier()
        return BannerAds(
            eventNotifier = eventNotifier,
            bannerWrapperFactory = BannerWrapperFactory(
                callbackNotifier = eventNotifier
            )
        )
    }
}
