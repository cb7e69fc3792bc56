/*
 * Estimates an eCPM for loaded banner, interstitial and rewarded ads by reading private fields of
 * the ad objects through reflection. Banners always go through the ad's response info.
 * Interstitial and rewarded ads use that same route only when fullscreenEcpmV2Enabled is set, and
 * otherwise walk a field chain specific to their type that must end in a list. Every route divides
 * the value it reads by 1000 and returns null with an error log on any failure, so callers must
 * handle null. The class holds only constructor settings and keeps no changing state.
 */
package com.drabenex.xmediator.mediation.google_ads.clientbidding

import com.drabenex.xmediator.mediation.google_ads.utils.GoogleLogger
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd

class EcpmCalculator(
    private val logger: GoogleLogger,
    private val isTest: Boolean = false,
    private val fullscreenEcpmV2Enabled: Boolean = false
) {

    /**
     * Walks the fixed chain from the response info, then reads field "d" of field "ae" and parses
     * its text as a float divided by 1000, so a read value of 2500 gives 2.5. In test mode a zero
     * result becomes 0.001 so it is not reported as zero. Any reflection, parse or cast failure is
     * logged and gives null.
     */
    private fun estimateFromResponseInfo(responseInfo: ResponseInfo): Float? {
        var obj: Any = responseInfo
        val fieldNameChain = listOf("zza", "zza", "h", "d")
        try {
            fieldNameChain.forEach {
                obj = getFieldValue(obj, it)
            }

            return (getFieldValue(getFieldValue(obj, "ae"), "d").toString().toFloat() / 1000f)
                .let { if (it == 0f && isTest) it + 0.001f else it }
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Error: ${e.message}" }
            return null
        }
    }

    /**
     * The interstitial and rewarded routes differ only in the chain they pass to
     * estimateFromFieldChain.
     */
    private fun estimateFromInterstitial(interstitialAd: InterstitialAd): Float? {
        val fieldNameChain =
            listOf("zzc", "zza", "a", "a", "i", "b", "a")
        return estimateFromFieldChain(interstitialAd, fieldNameChain)
    }

    private fun estimateFromRewarded(rewardedAd: RewardedAd): Float? {
        val fieldNameChain = listOf("zzb", "zza", "b", "i", "b", "a")
        return estimateFromFieldChain(rewardedAd, fieldNameChain)
    }

    private fun estimateFromFieldChain(
        source: Any,
        fieldNameChain: List<String>
    ): Float? {
        try {
            var obj = source
            fieldNameChain.forEach {
                obj = getFieldValue(obj, it)
            }

            // The chain has to end at an ArrayList, and only its first element is used. An empty
            // list, a null element or a different type throws, and the catch turns that into null.
            val first = (obj as ArrayList<*>).first()

            // Uses the same conversion and test-mode bump as estimateFromResponseInfo.
            return (getFieldValue(getFieldValue(first!!, "ae"), "d").toString().toFloat() / 1000f)
                .let { if (it == 0f && isTest) it + 0.001f else it }
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Error: ${e.message}" }
            return null
        }
    }

    // Falls back to the superclass when the field is not declared on the class itself.
    private fun getFieldValue(source: Any, name: String): Any {
        val field = try {
            source::class.java.getDeclaredField(name)
        } catch (e: NoSuchFieldException) {
            // Only one superclass level is searched. A field declared higher up throws
            // NoSuchFieldException, which the estimators' catch blocks turn into null.
            source::class.java.superclass.getDeclaredField(name)
        }
        // The fields are private, so without this the get call throws IllegalAccessException.
        field.isAccessible = true
        return field.get(source)
    }

    fun calculateEcpmOf(
        adView: AdView?
    ): Float? {
        var ecpm: Float? = null
        try {
            val startTime = System.currentTimeMillis()
            // A null view or null response info skips estimation and yields null with no error
            // log.
            ecpm = adView?.responseInfo?.let { estimateFromResponseInfo(it) }
            val timeMillis = System.currentTimeMillis() - startTime
            logger.debug { "Ecpm is: $ecpm. Operation took $timeMillis ms." }
        } catch (e: Exception) {
            // The estimators already catch their own failures, so this outer catch covers only
            // what escapes them, such as exceptions from the logger.
            logger.error { "Could not estimate ecpm. Banner class is: ${adView?.javaClass?.name}. Error: ${e.message}" }
            ecpm = null
        }
        return ecpm
    }

    fun calculateEcpmOf(
        interstitialAd: InterstitialAd
    ): Float? {
        var ecpm: Float? = null
        try {
            val startTime = System.currentTimeMillis()
            // When the flag is set, the response-info route shared with banners replaces the
            // interstitial field chain.
            ecpm = when {
                fullscreenEcpmV2Enabled -> {
                    logger.info { "Using new estimation..." }
                    estimateFromResponseInfo(interstitialAd.responseInfo)
                }

                else -> estimateFromInterstitial(interstitialAd)
            }
            val timeMillis = System.currentTimeMillis() - startTime
            logger.debug { "Ecpm is: $ecpm. Operation took $timeMillis ms." }
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Interstitial class is: ${interstitialAd.javaClass.name}. Error: ${e.message}" }
            ecpm = null
        }
        return ecpm
    }

    fun calculateEcpmOf(
        rewardedAd: RewardedAd
    ): Float? {
        var ecpm: Float? = null
        try {
            val startTime = System.currentTimeMillis()
            // Chooses the route the same way as the interstitial overload, and the timing covers
            // whichever estimate ran.
            ecpm = when {
                fullscreenEcpmV2Enabled -> {
                    logger.info { "Using new estimation..." }
                    estimateFromResponseInfo(rewardedAd.responseInfo)
                }

                else -> estimateFromRewarded(rewardedAd)
            }
            val timeMillis = System.currentTimeMillis() - startTime
            logger.debug { "Ecpm is: $ecpm. Operation took $timeMillis ms." }
        } catch (e: Exception) {
            logger.error { "Could not estimate ecpm. Rewarded class is: ${rewardedAd.javaClass.name}. Error: ${e.message}" }
            ecpm = null
        }
        return ecpm
    }

}
