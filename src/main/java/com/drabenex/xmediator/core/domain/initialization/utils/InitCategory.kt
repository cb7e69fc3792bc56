/*
 * Defines the INIT log category once and exposes it as Category.init, so every user shares one
 * instance.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

internal val initCategory = Category("INIT")

internal val Category.Companion.init: Category
    get() = initCategory
