/*
 * Two categories keep waterfall Google logs apart from client-bidding ones; each is created once
 * and returned by its extension property.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val googleCategory = Category(category = "NW-GOOGLE")
private val googleC2SCategory = Category(category = "NW-GOOGLE-C2S")

internal val Category.Companion.google: Category
    get() = googleCategory

internal val Category.Companion.googleC2S: Category
    get() = googleC2SCategory
