/*
 * Forwards calls from Unity to XMediatorSdk by converting each DTO to its SDK type and running the
 * SDK call as a block on mainThreadExecutor. Callbacks flow the other way. initialize wraps the
 * Unity init callback so that the SDK's InitResult becomes a DTO and is delivered through
 * backgroundThreadExecutor. Mediation results go to a MediationResultListener built around the
 * Unity callback. The object keeps no state beyond the two executors, and each public method is
 * @JvmStatic so Java-side code can call it as a static method.
 */
package com.drabenex.android.xmediator.unityproxy.initialize

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.MediationResult
import java.util.concurrent.Executor

object XMediatorSdkProxy {

    private val mainThreadExecutor: Executor = MainThreadExecutor
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor

    @JvmStatic
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback,
        mediationCallback: UnityMediationCallback
    ) {
        // The DTO conversion sits inside the block, so it runs on the executor's thread rather
        // than the caller's.
        runOnUiThread {
            XMediatorSdk.initialize(
                activity,
                appKey,
                initSettingsDto.toInitSettings(),
                this.initCallback(initCallback),
                this.mediationCallback(mediationCallback)
            )
        }
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) =
        runOnUiThread {
            XMediatorSdk.setUserProperties(
                userProperties.toUserProperties()
            )
        }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) =
        runOnUiThread {
            XMediatorSdk.setConsentInformation(
                consentInformation.toConsentInformation()
            )
        }

    @JvmStatic
    fun openDebuggerSuite(context: Context) =
        runOnUiThread {
            XMediatorSdk.openDebuggingSuite(context)
        }


    /**
     * This returns a lambda instead of calling Unity directly, so the SDK's calling thread only
     * hands the conversion and the Unity callback to backgroundThreadExecutor.
     */
    private fun initCallback(callback: UnityInitCallback): (InitResult) -> Unit = {
        runOnBackgroundThread {
            callback.onInitCompleted(it.toInitResultDto())
        }
    }

    private fun mediationCallback(callback: UnityMediationCallback): (MediationResult) -> Unit =
        MediationResultListener(callback)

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
}
