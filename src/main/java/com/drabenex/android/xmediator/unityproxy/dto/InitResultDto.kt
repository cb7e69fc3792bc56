/*
 * Turns the SDK's init result into an integer code plus its toString text for Unity: success is 0,
 * re-initialization is -1 and a failed request is -2. The when has no else, so a new InitResult
 * case fails to compile here.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InitResult

class InitResultDto(
    val result: Int,
    val message: String
) {
    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_ERROR_REINIT = -1
        const val RESULT_ERROR_REQUEST_FAILED = -2
    }
}

fun InitResult.toInitResultDto() =
    InitResultDto(
        result = when (this) {
            InitResult.Success -> InitResultDto.RESULT_SUCCESS
            InitResult.Error.ReInit -> InitResultDto.RESULT_ERROR_REINIT
            InitResult.Error.RequestFailed -> InitResultDto.RESULT_ERROR_REQUEST_FAILED
        },
        message = toString()
    )
