// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    // error is null when the user closed an inspector that opened
    void onAdInspectorClosed(AdInspectorError error);
}
