/*
 * Supplies a shared log category for Google ad events and turns a LoadAdError's code, message,
 * cause, domain and response info into one failure string.
 */
package com.chartboost.mediation.googlebiddingadapter

import com.drabenex.xmediator.core.utils.logging.Category
import com.google.android.gms.ads.LoadAdError

/**
 * The getter returns the single private instance, so each access yields the same Category object.
 */
internal val Category.Companion.GoogleViaHelium: Category
    get() = logCategory

private val logCategory = Category("NW-GOOGLE-VIA-HELIUM")

/**
 * Helper function to build an [com.google.android.gms.ads.AdError] message.
 */
internal fun buildAdFailedToLoadMessage(adError: LoadAdError) =
    "onAdFailedToLoad: ${adError.code} ${adError.message} - cause ${adError.cause?.message} " +
        "- domain ${adError.domain} - responseInfo ${adError.responseInfo}"
