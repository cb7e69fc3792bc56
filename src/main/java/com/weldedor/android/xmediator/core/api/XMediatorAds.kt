package com.weldedor.android.xmediator.core.api

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.api.XMediatorSdk
import com.drabenex.xmediator.core.api.entities.ConsentInformation
import com.drabenex.xmediator.core.api.entities.InitResult
import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.di.DIComponent

/**
 * XMediatorAds
 *
 * This is the starting point for SDK initialisation and setting the `UserProperties`.
 * After initialisation, one can access one of `interstitial`, `rewarded`, or/and `banner`.
 */
object XMediatorAds {

    @JvmStatic
    val interstitial: InterstitialAds = DIComponent.provideInterstitialAds()

    @JvmStatic
    val rewarded: RewardedAds = DIComponent.provideRewardedAds()

    @JvmStatic
    val banner: BannerAds = DIComponent.provideBannerAds()

    /**
     * startWith
     *
     * Initialize the SDK.
     *
     * Each application gets assigned a unique application key. This key is used to initialize the SDK.
     *
     * @param activity The activity this function gets called from
     * @param appKey You app key respective to demo or production.
     * @param initSettings Configurable InitSettings that are required for initialization. Defaults to `InitSettings()`.
     * @param initCallback Function block gets called when initialization is complete.
     */
    @JvmStatic
    @JvmOverloads
    fun startWith(
        activity: Activity,
        appKey: String,
        initSettings: InitSettings = InitSettings(),
        initCallback: (InitResult) -> Unit
    ) {

        DIComponent.startWith(activity, initSettings.test, initSettings.verbose)
        XMediatorSdk.initialize(activity, appKey, initSettings, { result ->
            XMediatorLogger.info(Category.XMediatorAdsInit) { startWithResultLog(initSettings) }
            initCallback(result)
        })
        XMediatorLogger.info(Category.XMediatorAdsInit) {
            "Called #startWith, test:${initSettings.test}, verbose: ${initSettings.verbose}"
        }
    }

    /**
     * Receive user properties information
     *
     * User data can be received by the SDK through this method.
     * Data is accepted at any point during the session until data is cleared.
     *
     *
     * @param userProperties User metadata, such as user age, marital status, etc.
     */
    @JvmStatic
    fun setUserProperties(userProperties: UserProperties) {

        XMediatorLogger.info(Category.XMediatorAdsInit) { setUserPropertiesLog() }
        XMediatorSdk.setUserProperties(userProperties)
    }

    /**
     * Receive consent information from a CMP (SDK)
     *
     * Consent data can be received by the SDK through this method.
     * Data is accepted at any point during the session until data is cleared.
     *
     *
     * @param consentInformation consent information such as gdpr and ccpa states and consent strings.
     */
    @JvmStatic
    fun setConsentInformation(consentInformation: ConsentInformation) {

        XMediatorLogger.info(Category.XMediatorAdsInit) { setConsentInformationLog() }
        XMediatorSdk.setConsentInformation(consentInformation)
    }

    /**
     * openDebuggingSuite
     *
     * Open the xmediator debugging suite activity.
     *
     * @param context Required.
     */
    @JvmStatic
    fun openDebuggingSuite(context: Context) {

        XMediatorSdk.openDebuggingSuite(context)
    }
}
