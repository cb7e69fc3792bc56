/*
 * Supplies a fixed, in-memory set of error rules, each pairing a partner name with one or more
 * package-name strings. The set is built once in the companion object, and findAllRules returns
 * that same instance on every call, so no setup or call order is needed before use. Because the
 * backing collection is a LinkedHashSet, iteration follows the order in which the rules are added
 * below.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common.repository

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule

/**
 * Takes no constructor arguments and holds no per-instance state, so every instance returns the
 * one companion-held rule set.
 */
class DefaultRulesRepository : RulesRepository {
    /**
     * The result is typed as a read-only Set, so callers cannot add or remove rules through it
     * without a cast.
     */
    override fun findAllRules() = staticRules

    /**
     * Being private, the companion keeps the rule set out of reach of other classes; it is created
     * when the companion is first initialised.
     */
    private companion object {
        /**
         * The deprecation marks the hard-coded list, yet it is still exactly what findAllRules
         * returns.
         */
        @Deprecated("Static rule set")
        private val staticRules: Set<ErrorRule> = LinkedHashSet<ErrorRule>().apply {
            // Each add appends one rule; most rules name a single package string, while some later
            // ones list several because a partner's classes span more than one package.
            add(
                ErrorRule(
                    partnerName = "adcolony",
                    bundles = setOf("com.adcolony.sdk")
                )
            )
            add(
                ErrorRule(
                    partnerName = "adview",
                    bundles = setOf("com.advg")
                )
            )
            add(
                ErrorRule(
                    partnerName = "aps",
                    bundles = setOf("com.amazon.device.ads")
                )
            )
            add(
                ErrorRule(
                    partnerName = "chartboost",
                    bundles = setOf("com.chartboost.sdk")
                )
            )
            add(
                ErrorRule(
                    partnerName = "criteo",
                    bundles = setOf("com.criteo.publisher")
                )
            )
            add(
                ErrorRule(
                    partnerName = "facebook",
                    bundles = setOf("com.facebook.ads")
                )
            )
            // The second string is a com.iab.omid.library package rather than one in the partner's
            // own namespace; fyber, hyprmx, ogury and startio all follow this pattern.
            add(
                ErrorRule(
                    partnerName = "fyber",
                    bundles = setOf("com.fyber.inneractive.sdk", "com.iab.omid.library.fyber")
                )
            )
            add(
                ErrorRule(
                    partnerName = "google",
                    bundles = setOf("com.google.android.gms.ads")
                )
            )
            add(
                ErrorRule(
                    partnerName = "hyprmx",
                    bundles = setOf("com.hyprmx.android", "com.iab.omid.library.jungroup")
                )
            )
            add(
                ErrorRule(
                    partnerName = "helium",
                    bundles = setOf("com.chartboost.heliumsdk")
                )
            )
            add(
                ErrorRule(
                    partnerName = "tappx",
                    bundles = setOf("com.tappx.sdk")
                )
            )
            // This rule mixes a third-party package with one under
            // com.drabenex.xmediator.mediation, so that adapter package is tied to prebidmobile
            // too; richaudience lists only such an adapter package.
            add(
                ErrorRule(
                    partnerName = "prebidmobile",
                    bundles = setOf("org.prebid.mobile", "com.drabenex.xmediator.mediation.prebid_mobile")
                )
            )
            add(
                ErrorRule(
                    partnerName = "inmobi",
                    bundles = setOf("com.inmobi")
                )
            )
            // Like inmobi, this gives only a short root such as com.ironsource, which is broader
            // than the SDK-specific strings used by most other partners.
            add(
                ErrorRule(
                    partnerName = "ironsource",
                    bundles = setOf("com.ironsource")
                )
            )
            add(
                ErrorRule(
                    partnerName = "mintegral",
                    bundles = setOf("com.mbridge.msdk")
                )
            )
            add(
                ErrorRule(
                    partnerName = "ogury",
                    bundles = setOf("com.ogury.core", "com.iab.omid.library.oguryco", "io.presage")
                )
            )
            // The three strings here share no common root, so one partner's rule can span
            // unrelated package trees.
            add(
                ErrorRule(
                    partnerName = "pangle",
                    bundles = setOf("com.bytedance", "com.bykv.vk.openvk", "com.apm.insight")
                )
            )
            add(
                ErrorRule(
                    partnerName = "richaudience",
                    bundles = setOf("com.drabenex.xmediator.mediation.ra")
                )
            )
            add(
                ErrorRule(
                    partnerName = "stack",
                    bundles = setOf("io.bidmachine", "com.explorestack")
                )
            )
            add(
                ErrorRule(
                    partnerName = "startio",
                    bundles = setOf("com.startapp", "com.iab.omid.library.startio")
                )
            )
            add(
                ErrorRule(
                    partnerName = "unity",
                    bundles = setOf("com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar")
                )
            )
            add(
                ErrorRule(
                    partnerName = "vungle",
                    bundles = setOf("com.vungle.warren")
                )
            )
            add(
                ErrorRule(
                    partnerName = "pollfish",
                    bundles = setOf("com.pollfish")
                )
            )
            // This rule is added last. Its com.drabenex.xmediator string is the leading part of
            // the adapter package strings already listed for prebidmobile and richaudience, so in
            // iteration order those more specific entries come before this broad one.
            add(
                ErrorRule(
                    partnerName = "xmediator",
                    bundles = setOf("com.drabenex.xmediator", "com.drabenex.android.xmediator", "com.weldedor.android")
                )
            )

        }
    }
}
