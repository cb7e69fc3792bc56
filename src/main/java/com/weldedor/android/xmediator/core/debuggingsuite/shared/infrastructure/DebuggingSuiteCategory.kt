/*
 * Adds a debuggingSuite logging category on Category's companion. One shared instance backs it, so
 * each access returns the same object.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

private val debuggingSuiteCategory = Category("DEBUGGING-SUITE")

internal val Category.Companion.debuggingSuite: Category
    get() = debuggingSuiteCategory
