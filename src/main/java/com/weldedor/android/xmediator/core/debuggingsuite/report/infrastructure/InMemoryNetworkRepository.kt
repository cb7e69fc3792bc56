/*
 * An empty implementation of NetworkRepository, which compiles only because that interface leaves
 * no abstract member.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.report.infrastructure

import com.weldedor.android.xmediator.core.debuggingsuite.report.domain.NetworkRepository

internal class InMemoryNetworkRepository : NetworkRepository
