/*
 * Defines the Vungle adapters' log category, read as Category.vungle.
 */
package com.drabenex.xmediator.mediation.vungle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-VUNGLE")

internal val Category.Companion.vungle: Category
    get() = logCategory
