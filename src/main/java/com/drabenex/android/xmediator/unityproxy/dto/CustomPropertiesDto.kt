/*
 * Carries Unity's custom properties; conversion hands the same values map to CustomProperties.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.CustomProperties

class CustomPropertiesDto(
    val values: Map<String, Any>
)

fun CustomPropertiesDto.toCustomProperties() = CustomProperties(values = values)
