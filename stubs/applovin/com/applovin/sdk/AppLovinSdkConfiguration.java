// Plain stand-in of the AppLovin SDK (com.applovin.*) for building and testing XMediator, not the real SDK.
package com.applovin.sdk;

// What the SDK reports once initialized (the stand-in has nothing to report)
public class AppLovinSdkConfiguration {
}
