/*
 * Init-response entities for partner networks and history stats. A Partner carries a network's
 * class name, params, mode and bid slots keyed by placement, while InitPartner keeps only the name
 * and params a network's init needs. Mode and bid-type strings are parsed without regard to case.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * A network the backend listed for this session, with the bid slots of each placement it bids on.
 */
data class Partner(
    val name: String,
    val classname: String,
    val params: Map<String, Any>,
    val mode: PartnerMode,
    val slots: Map<String, List<BidSlot>> = emptyMap(),
)

data class InitPartner(
    val name: String,
    val params: Map<String, Any>,
)

/**
 * Drops classname, mode and slots, and keeps name and params.
 */
fun Partner.toInitPartner(): InitPartner = InitPartner(name, params)

enum class PartnerMode(val value: String) {
    MEDIATION("mediation"),
    CLIENT_BIDDING("client_bidding"),
    CLIENT_AGGREGATOR("client_aggregator");

    companion object {
        /**
         * Matches the wire value without regard to case and falls back to MEDIATION when nothing
         * matches. For example, "Client_Bidding" gives CLIENT_BIDDING and "foo" gives MEDIATION.
         */
        fun parse(value: String): PartnerMode = values().find { it.value.equals(value, ignoreCase = true) } ?: MEDIATION
    }
}

enum class BidType {
    VAST,
    MRAID,
    NATIVE;

    companion object {
        /**
         * Unlike PartnerMode.parse, this matches the enum name and returns null when nothing
         * matches. For example, "vast" gives VAST.
         */
        fun parse(value: String): BidType? = values().find { it.name.equals(value, ignoreCase = true) }
    }
}

data class BidPartner(
    val id: String,
    val name: String?,
)

data class Stats(
    val historyHours: Int,
    val maxHistoryHours: Int,
)

data class StatsParams(
    val historyHours: Int,
    val maxHistoryHours: Int,
) {
    companion object {
        /**
         * Copies both hour fields one to one.
         */
        fun fromStats(stats: Stats) = StatsParams(stats.historyHours, stats.maxHistoryHours)
    }
}
