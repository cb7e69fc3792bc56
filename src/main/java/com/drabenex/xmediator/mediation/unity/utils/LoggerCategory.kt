/*
 * Defines the Unity adapters' log category, read as Category.unity.
 */
package com.drabenex.xmediator.mediation.unity.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val logCategory = Category(category = "NW-UNITY")

internal val Category.Companion.unity: Category
    get() = logCategory
