/*
 * Provides the shared NW-IRONSOURCE log category, used by the IronSource adapter code as
 * Category.ironSource.
 */
package com.drabenex.xmediator.mediation.ironsource.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-IRONSOURCE")

internal val Category.Companion.ironSource: Category
    get() = logCategory
