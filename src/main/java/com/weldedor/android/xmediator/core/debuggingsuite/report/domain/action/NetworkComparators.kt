/*
 * Orders report rows, one comparator for networks with adapters and one for missing adapters, each
 * through the name property of its status type.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

// Both sort networks by name, ignoring case

internal class SuccessfulNetworkComparator : Comparator<NetworkStatus.Successful> {
    /**
     * Names that differ only in case, such as "net" and "NET", compare as equal (0).
     */
    override fun compare(first: NetworkStatus.Successful, second: NetworkStatus.Successful): Int =
        String.CASE_INSENSITIVE_ORDER.compare(first.name, second.name)
}

internal class MissingAdapterComparator : Comparator<NetworkStatus.MissingAdapter> {
    override fun compare(first: NetworkStatus.MissingAdapter, second: NetworkStatus.MissingAdapter): Int =
        String.CASE_INSENSITIVE_ORDER.compare(first.name, second.name)
}
