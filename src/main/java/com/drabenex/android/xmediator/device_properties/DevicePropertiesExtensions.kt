/*
 * Looks up a property by its reported key name, returning default when absent.
 */
package com.drabenex.android.xmediator.device_properties

import com.drabenex.android.xmediator.device_properties.domain.Key
import com.drabenex.android.xmediator.device_properties.domain.key

public fun Map<String, Any>.retrieve(key: Key, default: Any?): Any? = this[key(key)] ?: default
