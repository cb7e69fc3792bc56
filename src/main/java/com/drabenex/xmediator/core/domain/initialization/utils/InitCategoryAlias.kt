/*
 * Exposes the same INIT category instance under the capitalized name Category.Init.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.Init: Category
    get() = initCategory
