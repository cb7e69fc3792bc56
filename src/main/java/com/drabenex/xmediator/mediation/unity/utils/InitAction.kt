/*
 * Turns the callback-based UnityAds.initialize into a suspending call. It passes the game id and
 * test mode from the init params and waits until the SDK reports completion or failure. Completion
 * yields success(Unit). Failure is logged with the SDK's error and message and returned as
 * AdapterLoadError.Initialization.
 */
package com.drabenex.xmediator.mediation.unity.utils

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.core.utils.wrapCallback
import com.drabenex.xmediator.mediation.unity.UnityInitParams
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import kotlin.coroutines.coroutineContext

// Starts the Unity Ads SDK and waits for its answer
internal class InitAction {

    suspend fun initialize(context: Context, initParams: UnityInitParams): Either<AdapterLoadError, Unit> =
        wrapCallback(coroutineContext) { callback ->
            UnityAds.initialize(context, initParams.gameId, initParams.testMode, object : IUnityAdsInitializationListener {
                override fun onInitializationComplete() {
                    callback(success(Unit))
                }

                override fun onInitializationFailed(initError: UnityAds.UnityAdsInitializationError, message: String) {
                    XMediatorLogger.warning(Category.unity) { "onInitializationFailed: $initError, $message" }
                    // Only the log keeps the Unity error kind; callers see a single Initialization
                    // error.
                    callback(error(AdapterLoadError.Initialization))
                }
            })
        }
}
