// Plain stand-in of the InMobi SDK (com.inmobi.*) for building and testing XMediator, not the real SDK.
package com.inmobi.ads;

// What InMobi tells of the ad it served
public class AdMetaInfo {
    private final String creativeID;

    AdMetaInfo(String creativeID) {
        this.creativeID = creativeID;
    }

    public String getCreativeID() {
        return creativeID;
    }
}
