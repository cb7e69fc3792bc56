/*
 * Holds a log level, a set of allowed categories and identifying fields, and checks whether a
 * category is allowed by matching its name case-insensitively.
 */
package com.drabenex.xmediator.core.domain.papertrail

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class LogConfig(
    internal val level: Level,
    private val categories: Set<Category>,
    internal val userId: String = "",
    internal val appKey: String = "",
    internal val country: String = "",
) {

    /**
     * True only when the set holds a category named ANY, in any letter case.
     */
    internal val allowsAnyCategory: Boolean
        get() = allows(Category("ANY"))

    internal fun allows(category: Category): Boolean =
        categories.any { it.value.compareTo(category.value, ignoreCase = true) == 0 }
}
