// Plain stand-in of the Chartboost SDK (com.chartboost.sdk.*) for building and testing XMediator, not the real SDK.
package com.chartboost.sdk;

// Who mediates the ad requests
public class Mediation {
    private final String mediationType;
    private final String libraryVersion;
    private final String adapterVersion;

    public Mediation(String mediationType, String libraryVersion, String adapterVersion) {
        this.mediationType = mediationType;
        this.libraryVersion = libraryVersion;
        this.adapterVersion = adapterVersion;
    }
}
