/*
 * A plain stand-in of the Vungle SDK 6 init callback (com.vungle.warren.InitCallback) for building and testing
 * XMediator, not the real SDK.
 */
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public interface InitCallback {
    void onSuccess();

    void onError(VungleException exception);

    void onAutoCacheAdAvailable(String placementId);
}
