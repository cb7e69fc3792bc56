/*
 * Maps stat key names, which may carry a "hist_" marker, to shorter "bta" track keys. Keys that
 * match no stat pass through unchanged.
 */
package com.drabenex.xmediator.core.domain.stats

object AdStatsKeys {

    const val CPM_LAST = "cpm_last"
    const val IMPRESSION_COUNT = "impression_count"
    const val CPM_AVERAGE = "cpm_average"
    const val CPM_STANDARD_DEVIATION = "cpm_standard_deviation"

    /**
     * The checks run in order and match substrings, so the first stat found wins, and "hist_"
     * anywhere selects the history form. For example, "hist_cpm_average" becomes
     * "bta_hist_cpm_avg" and "cpm_last" becomes "bta_cpm".
     */
    fun getTrackStatKey(key: String): String = when {
        key.contains(CPM_LAST) -> btaCpm(key.contains("hist_"))
        key.contains(IMPRESSION_COUNT) -> btaCount(key.contains("hist_"))
        key.contains(CPM_AVERAGE) -> btaCpmAvg(key.contains("hist_"))
        key.contains(CPM_STANDARD_DEVIATION) -> btaCpmStdDev(key.contains("hist_"))
        else -> key
    }

    // Builds keys of the form "bta[_hist]_<stat>"
    private fun btaCpm(hist: Boolean) = btaCompose("cpm", hist)
    private fun btaCount(hist: Boolean) = btaCompose("count", hist)
    private fun btaCpmAvg(hist: Boolean) = btaCompose("cpm_avg", hist)
    private fun btaCpmStdDev(hist: Boolean) = btaCompose("cpm_std_dev", hist)
    private fun btaCompose(stat: String, hist: Boolean) = "bta" + (if (hist) "_hist" else "") + "_$stat"

}
