// Plain stand-in of the InMobi SDK (com.inmobi.*) for building and testing XMediator, not the real SDK.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    // error is null on success
    void onInitializationComplete(Error error);
}
