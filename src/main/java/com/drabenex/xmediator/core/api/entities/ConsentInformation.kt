/*
 * Holds three optional privacy flags, each left null when not provided. Instances compare by value
 * over all three flags, and equal instances hash alike, so they can serve as set members or map
 * keys.
 */
package com.drabenex.xmediator.core.api.entities

class ConsentInformation(
    val hasUserConsent: Boolean? = null,
    val doNotSell: Boolean? = null,
    val isChildDirected: Boolean? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ConsentInformation

        if (hasUserConsent != other.hasUserConsent) return false
        if (doNotSell != other.doNotSell) return false
        if (isChildDirected != other.isChildDirected) return false

        return true
    }

    override fun hashCode(): Int {
        var result = hasUserConsent?.hashCode() ?: 0
        result += doNotSell?.hashCode() ?: 0
        // Each null flag adds 0. For example, hasUserConsent=true with the others null gives
        // (1231+0+0)*31 = 38161, and all null gives 0.
        result = (result + (isChildDirected?.hashCode() ?: 0)) * 31
        return result
    }

    override fun toString(): String =
        "[hasUserConsent=$hasUserConsent, doNotSell=$doNotSell, isChildDirected=$isChildDirected]"
}
