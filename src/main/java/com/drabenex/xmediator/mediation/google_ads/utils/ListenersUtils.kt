/*
 * Forwards adapter lifecycle events to the load, show and reward listeners, and builds one-line
 * log messages from Google load, show and response data. Each notify helper wraps a safe call on
 * the listener in parentheses. That expression is null when the listener is absent, and it becomes
 * the receiver of elseLogMissingListenerWarning. Embeddable and Showable get matching overloads
 * because they are separate receiver types. The message builders are independent of the notifiers.
 */
package com.drabenex.xmediator.mediation.google_ads.utils

import com.drabenex.xmediator.core.domain.banner.Embeddable
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.google_ads.domain.entities.GoogleLoadParams
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

/**
 * The parentheses make the safe-call result, not loadListener itself, the receiver of the warning
 * check.
 */
internal fun Loadable.notifyOnFailedToLoadOrLog(adapterLoadError: AdapterLoadError, logger: GoogleLogger) {
    (loadListener?.onFailedToLoad(adapterLoadError))
        .elseLogMissingListenerWarning(logger, "onFailedToLoad")
}

/**
 * Because creativeId has a default and comes first, callers that omit it must pass logger by name.
 */
internal fun Loadable.notifyOnLoadedOrLog(creativeId: String? = null, logger: GoogleLogger) {
    (loadListener?.onLoaded(creativeId))
        .elseLogMissingListenerWarning(logger, "onLoaded")
}

/**
 * These Embeddable overloads forward to the Embeddable's own showListener; failure-to-show exists
 * only for Showable.
 */
internal fun Embeddable.notifyOnClickedOrLog(logger: GoogleLogger) {
    (showListener?.onClicked())
        .elseLogMissingListenerWarning(logger, "onClicked")
}

internal fun Embeddable.notifyOnShowedOrLog(logger: GoogleLogger) {
    (showListener?.onShowed())
        .elseLogMissingListenerWarning(logger, "onShowed")
}

internal fun Embeddable.notifyOnDismissedOrLog(logger: GoogleLogger) {
    (showListener?.onDismissed())
        .elseLogMissingListenerWarning(logger, "onDismissed")
}

internal fun Embeddable.notifyOnNetworkImpressionOrLog(logger: GoogleLogger) {
    (showListener?.onNetworkImpression())
        .elseLogMissingListenerWarning(logger, "onNetworkImpression")
}

internal fun Showable.notifyOnClickedOrLog(logger: GoogleLogger) {
    (showListener?.onClicked())
        .elseLogMissingListenerWarning(logger, "onClicked")
}

internal fun Showable.notifyOnShowedOrLog(logger: GoogleLogger) {
    (showListener?.onShowed())
        .elseLogMissingListenerWarning(logger, "onShowed")
}

internal fun Showable.notifyOnFailedToShowOrLog(showError: AdapterShowError, logger: GoogleLogger) {
    (showListener?.onFailedToShow(showError))
        .elseLogMissingListenerWarning(logger, "onFailedToShow")
}

internal fun Showable.notifyOnDismissedOrLog(logger: GoogleLogger) {
    (showListener?.onDismissed())
        .elseLogMissingListenerWarning(logger, "onDismissed")
}

internal fun Showable.notifyOnNetworkImpressionOrLog(logger: GoogleLogger) {
    (showListener?.onNetworkImpression())
        .elseLogMissingListenerWarning(logger, "onNetworkImpression")
}

/**
 * Checks rewardListener, not showListener, so a missing reward listener is warned about even when
 * a show listener exists.
 */
internal fun RewardedAdapter.notifyOnEarnRewardOrLog(logger: GoogleLogger) {
    (rewardListener?.onEarnReward())
        .elseLogMissingListenerWarning(logger, "onEarnReward")
}

// A null receiver means the listener was absent and nothing was notified.
private fun Any?.elseLogMissingListenerWarning(logger: GoogleLogger, listenerName: String) {
    // Only a null result is logged; any non-null value returned by a listener is ignored.
    if (this == null) {
        logger.warning {
            "Could not notify $listenerName. Listener not present."
        }
    }
}

/**
 * Null parts print as "null". For example, code 3, message "No fill" and no cause give
 * "onAdFailedToLoad: 3 No fill - cause null - domain ...".
 */
internal fun buildAdFailedToLoadMessage(adError: LoadAdError, googleLoadParams: GoogleLoadParams): String {
    return buildString {
        append("onAdFailedToLoad: ")
        append("${adError.code} ${adError.message}")
        append(" - cause ${adError.cause?.message}")
        append(" - domain ${adError.domain}")
        append(" - responseInfo ${adError.responseInfo?.toSingleLineString()}")
        // The targeting segment is added only when customTargeting is non-null, so otherwise the
        // message ends at responseInfo.
        if (googleLoadParams.customTargeting != null) {
            append(" - targeting ${googleLoadParams.customTargeting}")
        }
    }
}

internal fun ResponseInfo.toSingleLineString(): String {
    // Splits the multi-line toString output, trims each line's indentation and joins the lines
    // with no separator. For example, "{\n  a\n}" becomes "{a}".
    return toString().splitToSequence('\n').map { it.trim() }.joinToString("")
}

/**
 * Uses the same format as the load-failure message, without the responseInfo and targeting
 * segments.
 */
internal fun buildOnAdFailedToShowFullScreenContentMessage(adError: AdError): String {
    return buildString {
        append("onAdFailedToShowFullScreenContent: ")
        append("${adError.code} ${adError.message}")
        append(" - cause ${adError.cause?.message}")
        append(" - domain ${adError.domain}")
    }
}

/**
 * A null responseInfo gives "onAdLoaded: responseInfo null".
 */
internal fun buildOnAdLoadedMessage(responseInfo: ResponseInfo?): String {
    return buildString {
        append("onAdLoaded: ")
        append("responseInfo ${responseInfo?.toSingleLineString()}")
    }
}
