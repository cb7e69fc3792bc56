/*
 * Maps a show error to code 0 for not requested, 1 for no longer available, 2 for loading, 3 for
 * show failed and 4 for already used, keeping the message. Only ShowFailed carries an adapter code
 * and an error name; every other case sends both as null. The when has no else, so a new case
 * breaks compilation.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.ShowError

class ShowErrorDto(
    val type: Int,
    val message: String,
    val adapterCode: Int?,
    val errorName: String?
) {
    companion object {
        const val TYPE_NOT_REQUESTED = 0
        const val TYPE_NO_LONGER_AVAILABLE = 1
        const val TYPE_LOADING = 2
        const val TYPE_SHOW_FAILED = 3
        const val TYPE_ALREADY_USED = 4
    }
}

fun ShowError.toShowErrorDto() =
    ShowErrorDto(
        type = when (this) {
            ShowError.NotRequested -> ShowErrorDto.TYPE_NOT_REQUESTED
            ShowError.NoLongerAvailable -> ShowErrorDto.TYPE_NO_LONGER_AVAILABLE
            ShowError.Loading -> ShowErrorDto.TYPE_LOADING
            is ShowError.ShowFailed -> ShowErrorDto.TYPE_SHOW_FAILED
            ShowError.AlreadyUsed -> ShowErrorDto.TYPE_ALREADY_USED
        },
        message = message,
        adapterCode = (this as? ShowError.ShowFailed)?.adapterCode,
        errorName = (this as? ShowError.ShowFailed)?.errorName
    )
