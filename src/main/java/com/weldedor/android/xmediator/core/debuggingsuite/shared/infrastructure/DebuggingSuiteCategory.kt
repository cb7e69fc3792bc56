package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure

import com.drabenex.xmediator.core.utils.logging.Category

private val debuggingSuiteCategory = Category("DEBUGGING-SUITE")

// One category under the two spellings the code uses
internal val Category.Companion.DebuggingSuite: Category
    @JvmName("getDebuggingSuiteCategory") get() = debuggingSuiteCategory

internal val Category.Companion.debuggingSuite: Category
    get() = debuggingSuiteCategory
