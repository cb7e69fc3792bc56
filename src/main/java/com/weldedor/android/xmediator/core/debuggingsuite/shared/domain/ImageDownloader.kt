package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.graphics.Bitmap
import kotlinx.coroutines.flow.Flow

internal interface ImageDownloader {
    // Emits the image once, or nothing when it cannot be had
    fun getImage(url: String): Flow<Bitmap>
}
