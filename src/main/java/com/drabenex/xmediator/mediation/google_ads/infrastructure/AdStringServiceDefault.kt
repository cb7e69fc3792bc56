package com.drabenex.xmediator.mediation.google_ads.infrastructure

/**
 * The ad string of a format: its code ("BAN" banner, "ITT" interstitial, "REW" rewarded), which a biddable ad's
 * request carries so that the ads of one ad unit are told apart by format.
 */
internal class AdStringServiceDefault(private val adFormat: String) {

    fun adString(): String = adFormat
}
