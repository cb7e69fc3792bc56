/*
 * Adds an apiRequest extension on Category's companion that returns Category.ApiRequest.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.Category

val Category.Companion.apiRequest: Category
    get() = Category.ApiRequest
