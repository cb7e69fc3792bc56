/*
 * Bridges a rewarded ad from the core SDK to a Unity-facing listener. Each public call is posted
 * to the main-thread executor, where the core Rewarded instance is created, loaded, shown or
 * destroyed. Core events come back through BackgroundRewardedListener, which turns them into DTOs
 * and calls the Unity listener on the background executor. create has to be submitted before load,
 * show or destroy, because the core instance only exists once its block has run.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.toCustomProperties
import com.drabenex.android.xmediator.unityproxy.dto.toLoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toShowErrorDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor

@Suppress("Unused")
class Rewarded(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Assigned only inside create's UI block. If load, show or destroy run before that block,
     * reading this field throws UninitializedPropertyAccessException.
     */
    @Suppress("Unused")
    private lateinit var rewarded: com.drabenex.xmediator.core.api.Rewarded

    @Suppress("Unused")
    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        rewardedListener: UnityRewardedListener
    ) {
        // create returns before the instance exists. The wrapper listener is attached right after
        // creation, so every core event goes through the background executor.
        runOnUiThread {
            rewarded = com.drabenex.xmediator.core.api.Rewarded
                .create(activity, placementId, test, verbose)
            rewarded.setListener(BackgroundRewardedListener(rewardedListener))
        }
    }

    @Suppress("Unused")
    fun load(customProperties: CustomPropertiesDto?) {
        // A null DTO reaches core load as null. Otherwise it is converted first.
        runOnUiThread { rewarded.load(customProperties?.toCustomProperties()) }
    }

    @Suppress("Unused")
    fun show(activity: Activity) {
        runOnUiThread { rewarded.show(activity) }
    }

    @Suppress("Unused")
    fun destroy() {
        runOnUiThread { rewarded.destroy() }
    }

    /**
     * Both helpers return as soon as the block is handed to the executor. When and on which thread
     * it runs depends on the supplied Executor.
     */
    private fun runOnUiThread(block: () -> Unit) = mainThreadExecutor.execute(block)

    private fun runOnBackgroundThread(block: () -> Unit) = backgroundThreadExecutor.execute(block)

    // Forwards ad events to the Unity listener off the main thread
    private inner class BackgroundRewardedListener(
        private val rewardedListener: UnityRewardedListener
    ) : com.drabenex.xmediator.core.api.Rewarded.Listener {

        // Each prebid result is mapped to a DTO in list order and passed as an array. An empty
        // results list gives an empty array.
        override fun onPrebiddingFinished(result: PrebiddingResults) = runOnBackgroundThread {
            rewardedListener.onPrebiddingFinished(
                result.results.map { it.toPrebidResultDto() }.toTypedArray()
            )
        }

        @Suppress("Unused")
        override fun onLoaded(loadResult: LoadResult) = runOnBackgroundThread {
            rewardedListener.onLoaded(loadResult.toLoadResultDto())
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) =
            runOnBackgroundThread {
                // The load result is optional here, and a null one is forwarded as null rather
                // than converted.
                rewardedListener.onFailedToLoad(loadError.toLoadErrorDto(), loadResult?.toLoadResultDto())
            }

        @Suppress("Unused")
        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread {
            rewardedListener.onFailedToShow(showError.toShowErrorDto())
        }

        override fun onShowed() = runOnBackgroundThread { rewardedListener.onShowed() }

        override fun onImpression(impressionData: ImpressionData) = runOnBackgroundThread {
            rewardedListener.onImpression(ImpressionDataDto.from(impressionData))
        }

        override fun onClicked() = runOnBackgroundThread { rewardedListener.onClicked() }

        override fun onDismissed() = runOnBackgroundThread { rewardedListener.onDismissed() }

        override fun onEarnedReward() = runOnBackgroundThread { rewardedListener.onEarnedReward() }
    }
}
