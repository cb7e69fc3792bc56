/*
 * Holds function objects used around initialization. Some build log text only when invoked. One
 * hands an init success to the caller's callback and then asks the initializer to notify
 * mediation. One does nothing when initialization is already running. A suspending step sets up
 * device properties and the advertising id for the given activity.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.app.Activity
import com.drabenex.android.xmediator.device_properties.DeviceProperties
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.CoroutineScope

/**
 * The warning string is built only when invoked, and appKey is the key of the call being ignored.
 */
internal class InitializerInitializeClosure(private val appKey: String) : () -> String {
    override fun invoke(): String = "XMediator is already initialized with another app key, ignoring $appKey"
}

internal class InitializerInitializeResultPresentClosure(
    private val initCallback: (InitResult) -> Unit,
    private val initializer: Initializer,
    private val mediationCallback: (MediationResult) -> Unit,
) : (InitResult.Success) -> Unit {
    override fun invoke(result: InitResult.Success) {
        initCallback(result)
        initializer.notifyMediationIfNeeded(mediationCallback)
    }
}

// Already initializing: the result is delivered when the running initialization ends
internal object InitializerInitializeResultAbsentClosure : () -> Unit {
    override fun invoke() = Unit
}

internal class InitializerInitialSetupAppVisibilityClosure(private val initializer: Initializer) : () -> String {
    override fun invoke(): String = "App visibility at start: ${initializer.getAppVisibility()}"
}

internal class InitializerInitializeDevicePropertiesClosure(
    private val activity: Activity,
    private val initializer: Initializer,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Device properties are set up only when the toggle is on. The advertising id is initialized
     * either way, after that step.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        if (XMediatorToggles.devicePropertiesEnabled) {
            DeviceProperties.initialize(activity.application, DeviceProperties.allProviders)
        }
        initializer.initializeAdvertisingId(activity)
    }
}

internal class InitializerNotifyMediationIfNeededClosure(
    private val mediationCallback: (MediationResult) -> Unit,
) : (MediationResult) -> Unit {
    override fun invoke(result: MediationResult) = mediationCallback(result)
}
