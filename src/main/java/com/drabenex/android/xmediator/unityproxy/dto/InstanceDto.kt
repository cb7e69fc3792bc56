/*
 * Describes one instance's outcome as a data class, with result holding an integer code.
 */
package com.drabenex.android.xmediator.unityproxy.dto

data class InstanceDto(
    val result: Int,
    val id: String,
    val name: String,
    val classname: String,
    val ecpm: Float,
    val latency: Long?,
    val creativeId: String?,
    val error: InstanceErrorDto?
) {
    /**
     * Result codes are -1 for failure, 0 for success and 1 for unused; other values have no named
     * meaning here.
     */
    companion object {
        const val RESULT_FAILURE = -1
        const val RESULT_SUCCESS = 0
        const val RESULT_UNUSED = 1
    }
}
