/*
 * Declares the callbacks through which interstitial events reach a Unity-side proxy, with each
 * payload carried as a DTO instead of a core entity. @Keep stops code shrinking from removing or
 * renaming the interface, so the proxy can still bind to it by name.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

import androidx.annotation.Keep
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.PrebidResultDto
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto

/**
 * Implemented by Unity (AndroidJavaProxy); called on a background thread.
 */
@Keep
interface UnityInterstitialListener {
    fun onPrebiddingFinished(results: Array<PrebidResultDto>)

    fun onLoaded(loadResult: LoadResultDto)

    /**
     * loadResult is nullable, so a load failure may arrive with no load result at all.
     */
    fun onFailedToLoad(loadError: LoadErrorDto, loadResult: LoadResultDto?)

    fun onFailedToShow(showError: ShowErrorDto)

    fun onShowed()

    fun onImpression(impressionData: ImpressionDataDto)

    fun onClicked()

    fun onDismissed()
}
