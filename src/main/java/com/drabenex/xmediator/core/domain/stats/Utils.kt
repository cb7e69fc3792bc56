/*
 * Helpers that shorten dotted class names and turn a placement's eCPM list into a map of last
 * value, count, average and deviation.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.stats.AdStatsKeys.CPM_AVERAGE
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys.CPM_LAST
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys.CPM_STANDARD_DEVIATION
import com.drabenex.xmediator.core.domain.stats.AdStatsKeys.IMPRESSION_COUNT
import kotlin.math.pow
import kotlin.math.sqrt

fun String.classnameToShortName(): String {
    val classnameParts = this.split(".")
    return classnameParts.last()
}

/**
 * Population standard deviation, dividing by size: for values 1 and 3 the mean is 2, the squared
 * gaps sum to 2, and the result is 1.
 */
fun List<Float>.standardVariation(): Double {
    val avg = this.sumOf { it.toDouble() } / this.size
    var sum = 0.0
    this.forEach { sum += (it - avg).pow(2) }
    return sqrt(sum / this.size)
}

/**
 * An empty list yields an empty map, so the deviation never divides by zero. A "hist_" prefix
 * yields keys that AdStatsKeys maps to history track keys.
 */
fun List<Float>.toEcpmStatsMap(prefix: String = ""): Map<String, Any> {
    if (this.isEmpty()) return emptyMap()
    return mapOf(
        prefix + CPM_LAST to this.last(),
        prefix + IMPRESSION_COUNT to this.size,
        prefix + CPM_AVERAGE to this.averageOrZero(),
        prefix + CPM_STANDARD_DEVIATION to this.standardVariation()
    )
}

/**
 * An empty input averages to NaN, which is returned as 0.
 */
fun Iterable<Float>.averageOrZero(): Float {
    val average = average()
    return if(average.isNaN())0.0f else average.toFloat()
}
