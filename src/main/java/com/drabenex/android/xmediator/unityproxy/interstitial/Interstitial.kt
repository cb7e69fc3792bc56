/*
 * Wraps one SDK interstitial for Unity. Each call from Unity runs as a block on
 * mainThreadExecutor, and each SDK listener event is repackaged and run on
 * backgroundThreadExecutor before it reaches the UnityInterstitialListener. create builds the SDK
 * object and attaches the listener, and load, show and destroy then act on that same object
 * through the shared interstitial field. The executors are constructor parameters with defaults,
 * so other executors can be passed in instead.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor
import com.drabenex.xmediator.core.api.Interstitial as InterstitialApi

class Interstitial(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * This is assigned only inside the block that create runs. load, show and destroy read it, so
     * create's block must have run first, or the read throws UninitializedPropertyAccessException.
     */
    lateinit var interstitial: InterstitialApi

    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        interstitialListener: UnityInterstitialListener
    ) {
        runOnUiThread {
            interstitial = InterstitialApi.create(
                activity,
                placementId,
                test,
                verbose
            )
            // The listener is set in the same block right after creation, so SDK events reach the
            // Unity listener through backgroundThreadExecutor.
            interstitial.setListener(BackgroundInterstitialListener(interstitialListener))
        }
    }

    /**
     * The load work is delegated to InterstitialLoadAction, which receives this wrapper along with
     * the optional custom properties.
     */
    fun load(customProperties: CustomPropertiesDto?) = runOnUiThread(InterstitialLoadAction(customProperties, this))

    fun show(activity: Activity) = runOnUiThread {
        interstitial.show(activity)
    }

    fun destroy() = runOnUiThread {
        interstitial.destroy()
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute {
            block.invoke()
        }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute {
            block.invoke()
        }
    }

    /**
     * This is an inner class so its callbacks can use the outer runOnBackgroundThread. Most events
     * are wrapped in task objects that receive this listener, while prebidding results are
     * converted in place.
     */
    inner class BackgroundInterstitialListener(
        val interstitialListener: UnityInterstitialListener
    ) : InterstitialApi.Listener {

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // Each prebid result is mapped to a DTO, and the list is turned into an array for
                // the Unity listener.
                interstitialListener.onPrebiddingFinished(
                    result.results.map { it.toPrebidResultDto() }.toTypedArray()
                )
            }
        }

        override fun onLoaded(loadResult: LoadResult) = runOnBackgroundThread(
            OnLoadedTask(
                this,
                loadResult
            )
        )

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = runOnBackgroundThread(
            OnFailedToLoadTask(
                this,
                loadError,
                loadResult
            )
        )

        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread(
            OnFailedToShowTask(this, showError)
        )

        override fun onShowed() = runOnBackgroundThread(OnShowedTask(this))

        override fun onImpression(impressionData: ImpressionData) = runOnBackgroundThread(
            OnImpressionTask(this, impressionData)
        )

        override fun onClicked() = runOnBackgroundThread(OnClickedTask(this))

        override fun onDismissed() = runOnBackgroundThread(OnDismissedTask(this))

    }
}
