/*
 * Copies a tracking Device into a flat data class for Gson, with JSON keys set by @SerializedName,
 * several of them short such as ua, h and w.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.Device
import com.google.gson.annotations.SerializedName

/**
 * All twenty fields are non-null with no defaults; h, w, ppi and the three memory fields are Int,
 * the others String.
 */
data class DeviceDTO(
    @SerializedName("country")
    val country: String,
    @SerializedName("ua")
    val ua: String,
    @SerializedName("device_type")
    val deviceType: String,
    @SerializedName("orientation")
    val orientation: String,
    @SerializedName("make")
    val make: String,
    @SerializedName("model")
    val model: String,
    @SerializedName("os")
    val os: String,
    @SerializedName("osv")
    val osv: String,
    @SerializedName("osvr")
    val osvr: String,
    @SerializedName("hwv")
    val hwv: String,
    @SerializedName("h")
    val h: Int,
    @SerializedName("w")
    val w: Int,
    @SerializedName("ppi")
    val ppi: Int,
    @SerializedName("ifa")
    val ifa: String,
    @SerializedName("x_ifa")
    val xifa: String,
    @SerializedName("connection_type")
    val connectionType: String,
    @SerializedName("memory_total")
    val memoryTotal: Int,
    @SerializedName("memory_free")
    val memoryFree: Int,
    @SerializedName("memory_threshold")
    val memoryThreshold: Int,
    @SerializedName("language")
    val language: String,
)  {
    companion object {
        /**
         * Passes the Device values by position, so the argument order must match the constructor's
         * parameter order; swapping two arguments of the same type, such as h and w, would still
         * compile but put each value under the other's JSON key.
         */
        fun from(device: Device) = DeviceDTO(
            device.country,
            device.ua,
            device.deviceType,
            device.orientation,
            device.make,
            device.model,
            device.os,
            device.osv,
            device.osvr,
            device.hwv,
            device.h,
            device.w,
            device.ppi,
            device.ifa,
            device.xifa,
            device.connectionType,
            device.memoryTotal,
            device.memoryFree,
            device.memoryThreshold,
            device.language,
        )
    }
}
