/*
 * Exposes the NW-MINTEGRAL log category as Category.mintegral; each read returns one shared
 * instance.
 */
package com.drabenex.xmediator.mediation.mintegral.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-MINTEGRAL")

internal val Category.Companion.mintegral: Category
    get() = logCategory
