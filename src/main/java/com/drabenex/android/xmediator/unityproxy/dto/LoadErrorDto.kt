/*
 * Maps a load error to code 0 for no fill, 1 for any failed request and 2 for already used,
 * keeping its message. There is no else, so a new case fails to compile.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.LoadError

class LoadErrorDto(
    val type: Int,
    val message: String
) {
    companion object {
        const val TYPE_NO_FILL = 0
        const val TYPE_REQUEST_FAILED = 1
        const val TYPE_ALREADY_USED = 2
    }
}

fun LoadError.toLoadErrorDto() =
    LoadErrorDto(
        type = when (this) {
            LoadError.NoFill -> LoadErrorDto.TYPE_NO_FILL
            is LoadError.RequestFailed -> LoadErrorDto.TYPE_REQUEST_FAILED
            LoadError.AlreadyUsed -> LoadErrorDto.TYPE_ALREADY_USED
        },
        message = message
    )
