package com.weldedor.android.xmediator.core.debuggingsuite.report.domain

// DIComponent holds one; no part of the SDK reads or writes it yet, so it has no members
internal interface NetworkRepository
