/*
 * Gives the Helium adapter code one shared log category, reachable as Category.helium.
 */
package com.drabenex.xmediator.mediation.helium.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-HELIUM")

internal val Category.Companion.helium: Category
    get() = logCategory
