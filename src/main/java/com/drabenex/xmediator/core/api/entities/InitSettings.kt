/*
 * Carries the options for initialization: optional user properties, consent flags, placement ids
 * and client version, plus test and verbose switches that default to false. Builder gathers the
 * values through chained setters that each return the same Builder. Setters may be called in any
 * order or more than once, and the last value wins. build() then creates the InitSettings from
 * whatever has been set.
 */
package com.drabenex.xmediator.core.api.entities

class InitSettings(
    /**
     * User properties.
     */
    val userProperties: UserProperties? = null,

    /**
     * Consent information.
     */
    val consentInformation: ConsentInformation? = null,

    /**
     * Placement ids for this session.
     */
    val placementIds: Set<String>? = null,

    /**
     * Client version.
     */
    val clientVersion: String? = null,

    /**
     * Turns the test mode on.
     */
    val test: Boolean = false,

    /**
     * Controls if logs are enabled
     * */
    val verbose: Boolean = false,
) {

    class Builder {
        private var userProperties: UserProperties? = null
        private var consentInformation: ConsentInformation? = null
        private var placementIds: Set<String>? = null
        private var clientVersion: String? = null
        /**
         * test and verbose stay nullable here so that an unset value can be told apart from an
         * explicit false until build() turns null into false.
         */
        private var test: Boolean? = null
        private var verbose: Boolean? = null

        fun setUserProperties(userProperties: UserProperties): Builder {
            this.userProperties = userProperties
            return this
        }

        fun setPlacementIds(placementIds: Set<String>): Builder {
            this.placementIds = placementIds
            return this
        }

        fun setClientVersion(clientVersion: String): Builder {
            this.clientVersion = clientVersion
            return this
        }

        fun setTest(test: Boolean): Builder {
            this.test = test
            return this
        }

        fun setVerbose(verbose: Boolean): Builder {
            this.verbose = verbose
            return this
        }

        fun setConsentInformation(consentInformation: ConsentInformation): Builder {
            this.consentInformation = consentInformation
            return this
        }

        /**
         * Fields that were never set stay null, so the result matches the constructor defaults.
         * For example, a Builder given only setTest(true) yields test=true, verbose=false and
         * every other field null.
         */
        fun build(): InitSettings = InitSettings(
            userProperties = userProperties,
            consentInformation = consentInformation,
            placementIds = placementIds,
            clientVersion = clientVersion,
            test = test ?: false,
            verbose = verbose ?: false
        )
    }
}
