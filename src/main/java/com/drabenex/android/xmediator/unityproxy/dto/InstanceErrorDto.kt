/*
 * Flattens an instance error for Unity into a type code from 0 to 9, its message and optional
 * detail fields. The cases that carry data (LoadFailed, InvalidConfiguration and Skipped) match by
 * type, and the rest match by equality. The when has no else, so a new InstanceError case stops
 * compilation.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

class InstanceErrorDto(
    val type: Int,
    val message: String,
    val adapterCode: Int?,
    val errorName: String?,
    val reason: String?
) {
    companion object {
        const val TYPE_UNSUPPORTED_TYPE = 0
        const val TYPE_REINITIALIZATION_UNSUPPORTED = 1
        const val TYPE_INVALID_CLASSNAME = 2
        const val TYPE_LOAD_FAILED = 3
        const val TYPE_INITIALIZATION_FAILED = 4
        const val TYPE_UNEXPECTED = 5
        const val TYPE_INIT_TIMEOUT = 6
        const val TYPE_TIMEOUT = 7
        const val TYPE_INVALID_CONFIGURATION = 8
        const val TYPE_SKIPPED = 9
    }
}

/**
 * Adapter code and error name exist only for LoadFailed and are null otherwise. The reason comes
 * from LoadFailed, then from Skipped, so a LoadFailed with no reason still sends null, and
 * InvalidConfiguration never sends one.
 */
fun InstanceError.toInstanceErrorDto() =
    InstanceErrorDto(
        type = when (this) {
            InstanceError.UnsupportedType -> InstanceErrorDto.TYPE_UNSUPPORTED_TYPE
            InstanceError.ReinitializationUnsupported -> InstanceErrorDto.TYPE_REINITIALIZATION_UNSUPPORTED
            InstanceError.InvalidClassname -> InstanceErrorDto.TYPE_INVALID_CLASSNAME
            is InstanceError.LoadFailed -> InstanceErrorDto.TYPE_LOAD_FAILED
            InstanceError.InitializationFailed -> InstanceErrorDto.TYPE_INITIALIZATION_FAILED
            InstanceError.Unexpected -> InstanceErrorDto.TYPE_UNEXPECTED
            InstanceError.InitTimeout -> InstanceErrorDto.TYPE_INIT_TIMEOUT
            InstanceError.Timeout -> InstanceErrorDto.TYPE_TIMEOUT
            is InstanceError.InvalidConfiguration -> InstanceErrorDto.TYPE_INVALID_CONFIGURATION
            is InstanceError.Skipped -> InstanceErrorDto.TYPE_SKIPPED
        },
        message = message,
        adapterCode = (this as? InstanceError.LoadFailed)?.adapterCode,
        errorName = (this as? InstanceError.LoadFailed)?.errorName,
        reason = (this as? InstanceError.LoadFailed)?.reason ?: (this as? InstanceError.Skipped)?.reason
    )
