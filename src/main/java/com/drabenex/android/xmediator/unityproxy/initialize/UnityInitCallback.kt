package com.drabenex.android.xmediator.unityproxy.initialize

import androidx.annotation.Keep
import com.drabenex.android.xmediator.unityproxy.dto.InitResultDto

/**
 * Implemented by Unity (AndroidJavaProxy); called on a background thread.
 */
@Keep
interface UnityInitCallback {
    fun onInitCompleted(initResult: InitResultDto)
}
