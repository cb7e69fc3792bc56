/*
 * Success becomes code 0 with no error. Failure becomes -1 with its error converted through
 * toInstanceErrorDto. The network name is kept in both cases.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.NetworkInitResult

class NetworkInitResultDto(
    val result: Int,
    val name: String,
    val error: InstanceErrorDto?
) {
    companion object {
        const val RESULT_FAILURE = -1
        const val RESULT_SUCCESS = 0
    }
}

fun NetworkInitResult.toNetworkInitResultDto() =
    when (this) {
        is NetworkInitResult.Success -> NetworkInitResultDto(NetworkInitResultDto.RESULT_SUCCESS, name, null)
        is NetworkInitResult.Failure -> NetworkInitResultDto(NetworkInitResultDto.RESULT_FAILURE, name, error.toInstanceErrorDto())
    }
