/*
 * Exposes a single shared BUFFER logging category as an extension on the Category companion.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import com.drabenex.xmediator.core.utils.logging.Category

private val bufferCategory = Category("BUFFER")
internal val Category.Companion.buffer: Category get() = bufferCategory
