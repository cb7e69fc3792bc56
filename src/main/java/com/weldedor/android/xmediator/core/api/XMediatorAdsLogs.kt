/*
 * Holds the XMediatorAds log category and the texts logged by its start, user property and consent
 * calls. The start text includes the init settings' test and verbose flags.
 */
package com.weldedor.android.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.InitSettings
import com.drabenex.xmediator.core.utils.logging.Category

private val xMediatorAdsInitCategory = Category("XMEDIATOR-ADS")

internal val Category.Companion.XMediatorAdsInit: Category
    get() = xMediatorAdsInitCategory

internal fun startWithResultLog(initSettings: InitSettings): String =
    "XMediatorAds#startWith completed, test:${initSettings.test}, verbose: ${initSettings.verbose}"

internal fun setUserPropertiesLog(): String = "Called #setUserProperties"

internal fun setConsentInformationLog(): String = "Called #setConsentInformation"
