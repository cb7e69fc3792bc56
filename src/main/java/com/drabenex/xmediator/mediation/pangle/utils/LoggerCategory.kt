/*
 * Defines two log categories: Category.pangle for the Pangle waterfall adapters and
 * Category.pangleBidding for Pangle bidding.
 */
package com.drabenex.xmediator.mediation.pangle.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-PANGLE")

private val biddingLogCategory = Category(category = "NW-PANGLE-BIDDING")

internal val Category.Companion.pangle: Category
    get() = logCategory

internal val Category.Companion.pangleBidding: Category
    get() = biddingLogCategory
