/*
 * Declares the banner callbacks that the Unity side implements, which take DTOs instead of core
 * entities. @Keep stops the shrinker from removing or renaming these members, which are called by
 * name.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import androidx.annotation.Keep
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto

/**
 * Implemented by Unity (AndroidJavaProxy); called on a background thread.
 */
@Keep
interface UnityBannerAdsListener {
    fun onLoaded(placementId: String, loadResult: LoadResultDto)

    /**
     * loadResult is null when the core reported the failure without a result.
     */
    fun onFailedToLoad(placementId: String, loadError: LoadErrorDto, loadResult: LoadResultDto?)

    fun onImpression(placementId: String, impressionData: ImpressionDataDto)

    fun onClicked(placementId: String)
}
