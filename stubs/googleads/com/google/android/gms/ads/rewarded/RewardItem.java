// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.ads.rewarded;

// The reward a rewarded ad gives when it has played to its end
public interface RewardItem {
}
