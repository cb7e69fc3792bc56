package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs the callbacks to Unity off the main thread, on one thread so they keep their order.
 */
object BackgroundThreadExecutor : Executor by Executors.newSingleThreadExecutor({ runnable ->
    Thread(runnable, "XMediator-Unity-Callbacks").apply { isDaemon = true }
})
