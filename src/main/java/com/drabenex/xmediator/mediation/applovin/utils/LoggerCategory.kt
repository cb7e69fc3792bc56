/*
 * One shared NW-AppLovin category, reached as Category.appLovin from the AppLovin adapters.
 */
package com.drabenex.xmediator.mediation.applovin.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-AppLovin")

internal val Category.Companion.appLovin: Category
    get() = logCategory
