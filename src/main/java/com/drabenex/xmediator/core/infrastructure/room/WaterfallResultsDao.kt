/*
 * Room data-access interface over two tables: results, which holds waterfall outcomes per
 * placement and session, and impressions_details, which holds shown ads. The two insert methods
 * write rows and replace any row whose key conflicts. The two delete methods remove rows older
 * than an epoch cutoff, using time_to_show for results and timestamp for impressions. The other
 * queries read values back: eCPM lists, recent results per placement or session, time spans
 * between calls, and last-impression timestamps.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WaterfallResultsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addResult(waterfallResultEntity: WaterfallResultEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun addImpression(impressionDetailsEntity: ImpressionDetailsEntity)

    /**
     * Only rows strictly below epochLimit are removed, so a row whose time_to_show equals the
     * limit stays.
     */
    @Query("DELETE FROM results WHERE time_to_show < :epochLimit")
    suspend fun deleteOutdatedResults(
        epochLimit: Long,
    )

    @Query("DELETE FROM impressions_details WHERE timestamp < :epochLimit")
    suspend fun deleteOutdatedImpression(
        epochLimit: Long,
    )

    /**
     * GROUP BY returns each distinct placement id once.
     */
    @Query("SELECT placement_id FROM results GROUP BY placement_id")
    suspend fun getPlacementIds(): List<String>

    /**
     * The inner descending order is discarded by the outer ORDER BY, so the result is ascending.
     * Only successful rows at or after epochLimit are included. For example, eCPMs 1.2345678 and
     * 0.5 come back as [0.5, 1.234568].
     */
    @Query(
        """
        SELECT ROUND(r.ecpm,6) AS ecpm FROM (
            SELECT *  FROM results 
            WHERE placement_id = :placementId AND success = 1 AND time_to_show >= :epochLimit
            ORDER BY ecpm desc 
        )r
        ORDER BY r.ecpm asc
        """,
    )
    suspend fun getEcpmsById(
        placementId: String,
        epochLimit: Long,
    ): List<Float>

    /**
     * Newest first by time_to_show, with at most maxResults rows (3 by default).
     */
    @Query(
        """
            SELECT * FROM results WHERE placement_id = :placementId ORDER BY time_to_show DESC LIMIT :maxResults
        """,
    )
    suspend fun getLastResults(
        placementId: String,
        maxResults: Int = 3,
    ): List<WaterfallNetwork>

    /**
     * There is no ORDER BY, so which rows of this session and placement fill the limit is up to
     * SQLite.
     */
    @Query(
        """
        SELECT * FROM results WHERE session_counter = :currentSession AND placement_id = :placementId  LIMIT :maxResults
    """,
    )
    suspend fun getResultsCurrentSessions(
        placementId: String,
        currentSession: Long,
        maxResults: Int = 3,
    ): List<WaterfallNetwork>

    /**
     * The subquery only matches currentSession, so it excludes the current session only when that
     * session already has an impression for this placement. For example, with results in sessions
     * 5, 4, 3 and 2 and currentSession 5, the query returns sessions 4, 3 and 2 if session 5 has
     * an impression, and 5, 4 and 3 otherwise. GROUP BY keeps one row per session.
     */
    @Query(
        """
        SELECT * FROM results 
        WHERE placement_id = :placementId AND session_counter NOT IN (SELECT DISTINCT(session_counter) FROM impressions_details 
                WHERE session_counter = :currentSession AND placement_id = :placementId) 
        GROUP BY session_counter
        ORDER BY session_counter desc
        LIMIT :maxSessions
    """,
    )
    suspend fun getResultsPreviousSessions(
        placementId: String,
        currentSession: Long,
        maxSessions: Int = 3,
    ): List<WaterfallNetwork>

    /**
     * BETWEEN includes both bounds. The adType argument is compared with placement_id. For
     * example, time_to_show values 100, 250 and 400 in the window give 300.
     */
    @Query(
        """
        SELECT MAX(time_to_show) - MIN(time_to_show) AS latencies
        FROM results
        WHERE time_to_show BETWEEN :fromTimestamp AND :toTimestamp
        AND placement_id = :adType
        """,
    )
    suspend fun getLatencies(
        fromTimestamp: Long,
        toTimestamp: Long,
        adType: String,
    ): Long

    /**
     * Reads the distinct type values from the results table, not from impressions_details.
     */
    @Query("SELECT type FROM results GROUP BY type")
    suspend fun getImpressionPlacementIds(): List<String>

    /**
     * Returns the two most recent impressions of this type, newest first, or fewer if fewer exist.
     */
    @Query(
        """
        SELECT * FROM impressions_details WHERE type = :adType ORDER BY timestamp DESC LIMIT 2
    """,
    )
    suspend fun getLastTwoImpression(adType: String): List<ImpressionDetails>

    /**
     * The placementId argument is matched against the type column. MAX over no rows yields NULL,
     * which the nullable return carries.
     */
    @Query("SELECT MAX(timestamp) FROM impressions_details WHERE session_counter = :currentSession AND type = :placementId")
    suspend fun getLastAdTimestampCurrent(
        currentSession: Long,
        placementId: String,
    ): Long?

    @Query("SELECT session_counter FROM impressions_details ORDER BY timestamp DESC LIMIT 1")
    suspend fun getLastSessionCount(): Long?

    @Query("SELECT MAX(timestamp) FROM impressions_details WHERE session_counter NOT IN (:currentSession, :currentSession-1)")
    suspend fun getLastAdTimestampPrevious(
        currentSession: Long,
    ): Long?

    @Query("SELECT MAX(time_to_show) - MIN(time_to_show) AS lifecycleCalls FROM results WHERE session_counter = :currentSession AND placement_id = :placementId")
    suspend fun getLifecycleCount(
        currentSession: Long,
        placementId: String,
    ): Long?

    @Query("SELECT time_to_show FROM results WHERE placement_id = :placementId ORDER BY time_to_show DESC LIMIT 1")
    suspend fun getTimestampLastCall(placementId: String): Long?

    @Query("SELECT MIN(time_to_show) FROM results WHERE session_counter IN (:currentSession, :currentSession-1) AND placement_id = :placementId ORDER BY time_to_show DESC")
    suspend fun getTimestampFirstCallFromPreviousSession(
        currentSession: Long,
        placementId: String,
    ): Long?
}
