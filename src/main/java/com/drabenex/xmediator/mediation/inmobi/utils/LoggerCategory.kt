/*
 * Exposes the NW-INMOBI log category as Category.inMobi, one shared instance.
 */
package com.drabenex.xmediator.mediation.inmobi.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-INMOBI")

internal val Category.Companion.inMobi: Category
    get() = logCategory
