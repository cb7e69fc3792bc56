/*
 * Creates a NotifierRepositoryDefault over DIComponent's notifierApi and returns a new repository
 * on each invocation.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault

internal object DIComponentNotifierRepositoryClosure : () -> NotifierRepositoryDefault {
    override fun invoke(): NotifierRepositoryDefault {
        return NotifierRepositoryDefault(DIComponent.notifierApi)
    }
}
