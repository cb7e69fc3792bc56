package com.drabenex.android.xmediator.unityproxy.initialize

import androidx.annotation.Keep
import com.drabenex.android.xmediator.unityproxy.dto.MediationResultDto

/**
 * Implemented by Unity (AndroidJavaProxy); called on a background thread.
 */
@Keep
interface UnityMediationCallback {
    fun onMediationCompleted(mediationResult: MediationResultDto)
}
