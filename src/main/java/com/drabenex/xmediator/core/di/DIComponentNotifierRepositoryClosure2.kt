package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepositoryDefault

internal object DIComponentNotifierRepositoryClosure2 : () -> NotifierRepositoryDefault {
    override fun invoke(): NotifierRepositoryDefault {
        return NotifierRepositoryDefault(DIComponent.notifierApi)
    }
}
