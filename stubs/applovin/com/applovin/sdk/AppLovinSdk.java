// Plain stand-in of the AppLovin SDK (com.applovin.*) for building and testing XMediator, not the real SDK.
//
// It never reaches a network. Every listener is called on a later turn of the main looper. Ads are served by
// AppLovinAdService (see its rules: an id starting with "nofill" gets a no-fill). A fullscreen ad stays on screen for
// AppLovinAdImpl.DISPLAY_MILLIS, then ends (reward for rewarded ads) and closes by itself; while it shows, a test
// clicks it with AppLovinAdImpl.getShowing().click(). A banner (AppLovinAdView) is clicked with performClick().
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    // One instance per SDK key, as the real SDK keeps them
    private static final Map<String, AppLovinSdk> instances = new HashMap<>();

    private final AppLovinAdService adService = new AppLovinAdService(this);
    private String mediationProvider;
    private String pluginVersion;
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            instances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public void setPluginVersion(String pluginVersion) {
        this.pluginVersion = pluginVersion;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public boolean isInitialized() {
        return configuration != null;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (configuration == null) {
                configuration = new AppLovinSdkConfiguration();
            }
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }
}
