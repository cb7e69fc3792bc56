/*
 * Exposes the NW-FYBER log category as Category.fyber, one shared instance.
 */
package com.drabenex.xmediator.mediation.fyber.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-FYBER")

internal val Category.Companion.fyber: Category
    get() = logCategory
