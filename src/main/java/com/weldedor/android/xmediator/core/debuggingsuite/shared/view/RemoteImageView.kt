package com.weldedor.android.xmediator.core.debuggingsuite.shared.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.drabenex.xmediator.core.di.DIComponent
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.HostSupplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * An image downloaded from a URL. Until it arrives, or when it cannot be had, the view shows its background.
 */
class RemoteImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ImageView(context, attrs) {

    private val mainScope = CoroutineScope(CoroutineDispatchers().main)
    private var loadJob: Job? = null

    internal fun setImageUrl(url: String) {
        onViewRecycled()
        loadJob = mainScope.launch {
            DIComponent.imageDownloader.getImage(url).collect { setImageBitmap(it) }
        }
    }

    fun onViewRecycled() {
        loadJob?.cancel()
        loadJob = null
        setImageDrawable(null)
    }
}

// Network logos are served by the backend under logos/<network name>.png
internal fun RemoteImageView.setNetworkImageUrlByName(name: String) {
    setImageUrl("${HostSupplier.getHost()}logos/$name.png")
}
