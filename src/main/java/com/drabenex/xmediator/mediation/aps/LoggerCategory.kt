/*
 * Exposes one shared logging category to this module through an extension on Category.Companion.
 */
package com.drabenex.xmediator.mediation.aps

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-APS")

/**
 * Every access returns the same instance.
 */
internal val Category.Companion.aps: Category
    get() = logCategory
