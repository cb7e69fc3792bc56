package com.weldedor.android.xmediator.core.fullscreen

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.ShowError
import com.drabenex.xmediator.core.domain.core.RetryLoadConfiguration
import com.drabenex.xmediator.core.infrastructure.repositories.SessionParamsRepositoryDefault
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService

private val fullscreenAdsCategory = Category("XMEDIATOR-ADS-FULLSCREEN")

/**
 * The ad of one placement. The old-API ads are used once, so after a dismiss or a failed show the next one is
 * created and loaded at once, and after a failed load the next one loads after the backend's retry delay
 * (growing up to its maximum while loads keep failing). Main thread only.
 */
internal class AutoLoadingAd(
    private val placementId: String,
    private val fullscreenWrapperFactory: FullscreenWrapperFactory,
    notifiedEcpmService: NotifiedEcpmService,
    private val retryConfiguration: () -> RetryLoadConfiguration.Enabled = {
        SessionParamsRepositoryDefault.fullscreenAdsRetryConfiguration
    },
) : FullscreenWrapper.LifecycleListener {

    private var wrapper: FullscreenWrapper? = null
    private val handler = Handler(Looper.getMainLooper())
    private val retry = Runnable { load() }
    private var nextRetryDelay: Int? = null

    init {
        notifiedEcpmService.subscribe(placementId) { ecpm ->
            XMediatorLogger.info(fullscreenAdsCategory) { "Placement $placementId: loaded ad upgraded to eCPM $ecpm" }
        }
    }

    val isReady: Boolean
        get() = wrapper?.isReady ?: false

    fun load() {
        handler.removeCallbacks(retry)
        currentWrapper().load()
    }

    fun show(activity: Activity) = currentWrapper().show(activity)

    private fun currentWrapper(): FullscreenWrapper = wrapper ?: fullscreenWrapperFactory.create(placementId).also {
        it.lifecycleListener = this
        wrapper = it
    }

    override fun onLoaded(wrapper: FullscreenWrapper) {
        if (wrapper === this.wrapper) nextRetryDelay = null
    }

    override fun onFailedToLoad(wrapper: FullscreenWrapper, loadError: LoadError) {
        // AlreadyUsed: a load asked while the ad is showing; its dismiss loads the next one
        if (wrapper !== this.wrapper || loadError == LoadError.AlreadyUsed) return
        wrapper.destroy()
        this.wrapper = null
        val config = retryConfiguration()
        val delay = nextRetryDelay ?: config.initialDelay
        nextRetryDelay = (delay * config.multiplier).toInt().coerceAtMost(config.maxDelay)
        handler.postDelayed(retry, delay.toLong())
    }

    override fun onFailedToShow(wrapper: FullscreenWrapper, showError: ShowError) {
        // Showing too early (not requested, still loading) leaves the ad as it was; AlreadyUsed: the ad is showing,
        // its dismiss loads the next one
        if (wrapper !== this.wrapper || showError == ShowError.NotRequested || showError == ShowError.Loading ||
            showError == ShowError.AlreadyUsed
        ) return
        wrapper.destroy()
        this.wrapper = null
        load()
    }

    override fun onDismissed(wrapper: FullscreenWrapper) {
        if (wrapper !== this.wrapper) return
        // A dismissed rewarded ad keeps its adapter until destroyed, and networks such as Unity Ads refuse to load
        // the placement again while it lives: destroy it before the next load
        wrapper.destroy()
        this.wrapper = null
        load()
    }
}
