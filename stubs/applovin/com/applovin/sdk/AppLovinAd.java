// Plain stand-in of the AppLovin SDK (com.applovin.*) for building and testing XMediator, not the real SDK.
package com.applovin.sdk;

public interface AppLovinAd {
    long getAdIdNumber();
}
