/*
 * Builds a consent snapshot that combines the consent information and economic area from
 * ConsentInformationRepository with the IAB TCF and US privacy strings a CMP saved in the app's
 * default shared preferences. get reads those strings first, on the IO dispatcher. When the
 * XMediatorToggles check is off, both strings are returned as null without touching preferences.
 */
package com.drabenex.xmediator.core.domain.consent

import android.content.Context
import android.content.SharedPreferences
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LocalCMPEnrichedConsentRepository(
    private val context: Context,
    private val consentInformationRepository: ConsentInformationRepository,
) : CMPEnrichedConsentRepository {

    // Default shared preferences of the app, where CMPs store the IAB strings
    private val sharedPreferences: SharedPreferences by lazy {
        // Opened lazily on the first read, with the application context, so holding this
        // repository does not keep an Activity alive.
        context.applicationContext.getSharedPreferences(
            "${context.applicationContext.packageName}_preferences",
            Context.MODE_PRIVATE
        )
    }

    override suspend fun get(): CMPEnrichedConsent {
        val cmpConsent = getCMPConsentStrings()
        return CMPEnrichedConsent(
            consentInformation = consentInformationRepository.get(),
            consentString = cmpConsent.first,
            usPrivacyString = cmpConsent.second,
            economicArea = consentInformationRepository.getEconomicArea(),
        )
    }

    private suspend fun getCMPConsentStrings(): Pair<String?, String?> = withContext(Dispatchers.IO) {
        if (!XMediatorToggles.isCMPConsentStringEnabled()) {
            return@withContext null to null
        }
        // A missing key yields null for its half of the pair.
        val tcString = sharedPreferences.getString("IABTCF_TCString", null)
        val usPrivacyString = sharedPreferences.getString("IABUSPrivacy_String", null)
        return@withContext tcString to usPrivacyString
    }

}
