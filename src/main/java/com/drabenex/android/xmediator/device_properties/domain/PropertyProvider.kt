package com.drabenex.android.xmediator.device_properties.domain

import android.app.Application

public interface PropertyProvider {
    // UNSET asks for the provider's own level
    public fun getInfoMap(infoLevel: InfoLevel): Map<String, Any>

    public fun initialize(application: Application)

    public fun close()
}
