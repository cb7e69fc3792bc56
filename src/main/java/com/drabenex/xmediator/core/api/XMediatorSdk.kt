package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.MediationResult
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.di.DIComponent
import com.weldedor.android.xmediator.core.debuggingsuite.main.view.DebuggingSuiteActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

object XMediatorSdk {
    // One at a time, in the order they are called, so the latest consent is the one saved
    @OptIn(ExperimentalCoroutinesApi::class)
    private val consentScope = CoroutineScope(Dispatchers.IO.limitedParallelism(1))

    /**
     * Init the XMediator SDK
     *
     * @param activity         An activity.
     * @param appKey           The app key.
     * @param initSettings     Optional settings to be used during the initialization phase
     * @param initCallback     A callback receiving the initialization result.
     * @param mediationCallback    A callback to handle multiple adapters load result info.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit,
        mediationCallback: (MediationResult) -> Unit = XMediatorSdkInitializeClosure
    ) {
        // @JvmOverloads drops defaults from the end, so Java gets (activity, appKey,
        // initCallback), (activity, appKey, initSettings, initCallback) and the full five-argument
        // form.
        DIComponent.initializer.initialize(
            activity,
            appKey,
            initSettings,
            initCallback,
            mediationCallback
        )
    }

    /**
     * Sets the User Properties.
     *
     * @param userProperties The user properties.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {
        // Unlike consent, this is not dispatched to consentScope; update runs on the caller's
        // thread.
        DIComponent.userPropertiesServiceExternal.update(userProperties)
    }

    /**
     * Sets the Consent Information.
     *
     * @param consentInformation The consent information.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {
        // Returns before the save finishes, so a read straight after this call may still see the
        // previous consent.
        consentScope.launch {
            DIComponent.consentRepository.save(consentInformation)
        }
    }

    /**
     * Opens the debugging suite.
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {
        DebuggingSuiteActivity.launch(context)
    }
}
