/*
 * Defines the REPORT logging category once and exposes it as Category.report.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain

import com.drabenex.xmediator.core.utils.logging.Category

internal val reportCategory = Category("REPORT")

internal val Category.Companion.report: Category
    get() = reportCategory
