/*
 * Gives every Chartboost adapter log one shared category, reached as Category.chartboost.
 */
package com.drabenex.xmediator.mediation.chartboost.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-Chartboost")

internal val Category.Companion.chartboost: Category
    get() = logCategory
