package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

sealed class Navigation {
    // Leave the in-app network testing screen
    object Exit : Navigation()
}
