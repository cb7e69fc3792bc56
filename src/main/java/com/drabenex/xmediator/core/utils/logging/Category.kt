package com.drabenex.xmediator.core.utils.logging

/**
 * A log category. Each part of the SDK adds its own as an extension of the companion.
 */
class Category(category: String) {
    val value: String = category

    override fun equals(other: Any?): Boolean = other is Category && other.value == value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value

    companion object {
        val banner = Category("BANNER")
        val notifier = Category("NOTIFIER")
    }
}
