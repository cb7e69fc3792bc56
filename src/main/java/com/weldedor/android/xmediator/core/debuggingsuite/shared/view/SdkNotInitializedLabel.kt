package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.drabenex.xmediator.core.di.DIComponent

/**
 * A message shown only while the SDK has not been started: the screens then get the not-initialized view models.
 */
class SdkNotInitializedLabel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {

    init {
        visibility = if (DIComponent.isInitialized()) GONE else VISIBLE
    }
}
