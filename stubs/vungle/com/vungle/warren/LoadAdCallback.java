/*
 * A plain stand-in of the Vungle SDK 6 load callback (com.vungle.warren.LoadAdCallback) for building and testing
 * XMediator, not the real SDK.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, VungleException exception);
}
