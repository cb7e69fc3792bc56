package com.drabenex.xmediator.core.api.entities

/**
 * Custom key/values the app attaches to a load; they reach the backend with the waterfall request.
 */
class CustomProperties(val values: Map<String, Any> = emptyMap())

class UserProperties(val userId: String? = null)
