/*
 * Relays the mediation result to Unity. Each call posts a task to BackgroundThreadExecutor, and
 * both the DTO conversion and the callback run inside that task.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import com.drabenex.android.xmediator.unityproxy.dto.toMediationResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.xmediator.core.api.entities.MediationResult

internal class MediationResultListener(
    private val callback: UnityMediationCallback
) : (MediationResult) -> Unit {

    override fun invoke(mediationResult: MediationResult) {
        BackgroundThreadExecutor.execute {
            callback.onMediationCompleted(mediationResult.toMediationResultDto())
        }
    }
}
