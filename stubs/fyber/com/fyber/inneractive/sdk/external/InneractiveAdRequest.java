// Plain stand-in of the Fyber Marketplace SDK (com.fyber.inneractive.sdk.external.*) for building and testing XMediator, not the real SDK.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdRequest {
    private final String spotId;
    /**
     * Stored only; unlike the real SDK, nothing here applies these.
     */
    private String keywords;
    private boolean muteVideo;

    public InneractiveAdRequest(String spotId) {
        this.spotId = spotId;
    }

    public String getSpotId() {
        return spotId;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setMuteVideo(boolean muteVideo) {
        this.muteVideo = muteVideo;
    }
}
