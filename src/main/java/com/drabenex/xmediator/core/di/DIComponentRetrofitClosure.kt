/*
 * Builds the Retrofit client for DIComponent.xMediatorHost. It parses bodies with Gson and sends
 * requests through DIComponent's OkHttp client after InterceptorsSupplier adds interceptors tied
 * to the app key.
 */
package com.drabenex.xmediator.core.di

import com.drabenex.xmediator.core.utils.networking.InterceptorsSupplier
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal object DIComponentRetrofitClosure : () -> Retrofit {
    override fun invoke(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(DIComponent.xMediatorHost)
            .addConverterFactory(GsonConverterFactory.create())
            .client(InterceptorsSupplier.addInterceptors(DIComponent.okHttpClient, DIComponent.appKey))
            .build()
    }
}
