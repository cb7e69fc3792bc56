/*
 * Creates a new AdBufferServiceDefault each time it is invoked, passing in DIComponent's coroutine
 * dispatchers and application.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.domain.buffer.AdBufferServiceDefault

internal object DIComponentBufferServiceClosure : () -> AdBufferServiceDefault {
    override fun invoke(): AdBufferServiceDefault {
        return AdBufferServiceDefault(
            dispatchers = DIComponent.coroutineDispatchers,
            application = DIComponent.application
        )
    }
}
