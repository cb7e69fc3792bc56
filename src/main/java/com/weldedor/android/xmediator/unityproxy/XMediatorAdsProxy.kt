/*
 * Static entry points that forward calls to XMediatorAds. Each public call converts its DTO to the
 * core type and hands the work to the main-thread executor instead of running it on the caller's
 * thread, so a method may return before the work happens. The init result goes the other way: the
 * core callback is wrapped so that its result is converted to a DTO and delivered on the
 * background executor.
 */
package com.weldedor.android.xmediator.unityproxy

import android.app.Activity
import android.content.Context
import com.drabenex.android.xmediator.unityproxy.dto.ConsentInformationDto
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto
import com.drabenex.android.xmediator.unityproxy.dto.UserPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.toInitResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback
import com.drabenex.xmediator.core.api.entities.InitResult
import com.weldedor.android.xmediator.core.api.XMediatorAds
import java.util.concurrent.Executor
import kotlin.jvm.JvmStatic

object XMediatorAdsProxy {
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
    private val mainThreadExecutor: Executor = MainThreadExecutor

    @JvmStatic
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettingsDto: InitSettingsDto,
        initCallback: UnityInitCallback
    ) = runOnUiThread {
        // The settings DTO is converted inside the posted block, so that conversion also runs on
        // the main thread.
        XMediatorAds.startWith(
            activity,
            appKey,
            initSettingsDto.toInitSettings(),
            initCallback(initCallback)
        )
    }

    @JvmStatic
    fun setUserProperties(userProperties: UserPropertiesDto) = runOnUiThread {
        XMediatorAds.setUserProperties(userProperties.toUserProperties())
    }

    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformationDto) = runOnUiThread {
        XMediatorAds.setConsentInformation(consentInformation.toConsentInformation())
    }

    @JvmStatic
    fun openDebuggerSuite(context: Context) = runOnUiThread {
        XMediatorAds.openDebuggingSuite(context)
    }

    /**
     * Returns a lambda instead of calling back at once: XMediatorAds invokes it with the result,
     * and the DTO conversion and onInitCompleted then run on the background executor, whatever
     * thread XMediatorAds called from.
     */
    private fun initCallback(initCallback: UnityInitCallback): (InitResult) -> Unit = { initResult ->
        runOnBackgroundThread {
            initCallback.onInitCompleted(initResult.toInitResultDto())
        }
    }

    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute { block() }
    }

    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }
}
