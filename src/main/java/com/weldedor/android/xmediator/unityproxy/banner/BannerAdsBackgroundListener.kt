/*
 * Adapts banner events for Unity. Each callback submits one task to executor, and that task
 * converts the core entities to DTOs and calls the Unity listener. Both the conversion and the
 * Unity call therefore run wherever the executor runs its tasks.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toLoadResultDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.Executor

/**
 * Passes the banner events to Unity as DTOs, on [executor].
 */
internal class BannerAdsBackgroundListener(
    private val listener: UnityBannerAdsListener,
    private val executor: Executor
) : BannerAds.Listener {

    /**
     * The callback returns whatever executor.execute returns, and the DTO conversion happens
     * inside the task rather than on the thread that raised the event.
     */
    override fun onLoaded(placementId: String, loadResult: LoadResult) = executor.execute {
        listener.onLoaded(placementId, loadResult.toLoadResultDto())
    }

    override fun onFailedToLoad(placementId: String, loadError: LoadError, loadResult: LoadResult?) = executor.execute {
        // A null loadResult stays null through the safe call and reaches Unity as null.
        listener.onFailedToLoad(placementId, loadError.toLoadErrorDto(), loadResult?.toLoadResultDto())
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) = executor.execute {
        listener.onImpression(placementId, ImpressionDataDto.from(impressionData))
    }

    override fun onClicked(placementId: String) = executor.execute {
        listener.onClicked(placementId)
    }
}
