// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.ads.mediation.admob;

// Google's own adapter: the key of the extras bundle (consent: "npa", "rdp") Google's ads read from a request
public final class AdMobAdapter {
}
