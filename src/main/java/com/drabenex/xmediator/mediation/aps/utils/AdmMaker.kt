/*
 * Turns a bid's custom-targeting map into ad markup. The presence of amzn_vid, checked once at
 * construction, chooses between a VAST URL and an MRAID HTML snippet. Each {key} placeholder in
 * the chosen template is replaced with the targeting value of the same name, and missing keys
 * become empty strings.
 */
package com.drabenex.xmediator.mediation.aps.utils

import java.util.UUID

class AdmMaker(private val customTargeting: Map<String, String>) {
    /**
     * Fixed for the instance, so every getAdm call returns the same kind of markup.
     */
    private val isVast = customTargeting.containsKey("amzn_vid")
    /**
     * The {rnd} slot gets a fresh random UUID on each call, so two VAST URLs from the same
     * targeting differ.
     */
    private val vastTemplate =
        "https://aax.amazon-adsystem.com/e/msdk/vast?b={amzn_vid}&rnd={rnd}&ps={amznslots_vid}"

    private val mraidTemplate =
        "<div style=\"display:inline-block\">\n" +
                "    <div id=\"__dtbAd__\" style=\"overflow:hidden;\">\n" +
                "        <!--Placeholder for the Ad -->  \n" +
                "    </div>\n" +
                "    <script type=\"text/javascript\" src=\"mraid.js\"></script>\n" +
                "     <script type=\"text/javascript\" src=\"https://c.amazon-adsystem.com/dtb-m.js\"> </script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "        amzn.dtb.loadAd(\n" +
                "            \"{amznslots}\",\n" +
                "            \"{amzn_b}\",\n" +
                "            \"{amzn_h}\",\n" +
                "            false,\n" +
                "            {\n" +
                "                skadn: \"{amzn_skadn}\"\n" +
                "            }\n" +
                "        );\n" +
                "    </script>\n" +
                "</div>"

    /**
     * Returns a one-entry map whose key tells the caller which form it holds: bid_adm_url for
     * VAST, bid_adm for MRAID.
     */
    fun getAdm(): Map<String, String> {
        return if (isVast) {
            mapOf("bid_adm_url" to getVast())
        } else {
            mapOf("bid_adm" to getMraid())
        }
    }

    /**
     * A literal text replacement of every occurrence; with amznslots = "s1", the first argument of
     * loadAd becomes "s1".
     */
    private fun getMraid() = mraidTemplate
        .replace("{amznslots}", getSafe("amznslots"))
        .replace("{amzn_b}", getSafe("amzn_b"))
        .replace("{amzn_h}", getSafe("amzn_h"))
        .replace("{amzn_skadn}", getSafe("amzn_skadn"))

    private fun getVast() = vastTemplate
        .replace("{amzn_vid}", getSafe("amzn_vid"))
        .replace("{amznslots_vid}", getSafe("amznslots_vid"))
        .replace("{rnd}", UUID.randomUUID().toString())

    /**
     * A missing key gives an empty string, so its placeholder is removed rather than left in the
     * output.
     */
    private fun getSafe(key: String) = customTargeting[key] ?: ""

}

// The ADM (MRAID markup or VAST url) of a bid's custom targeting
fun Map<String, String>.toAdm(): Map<String, String> = AdmMaker(this).getAdm()
