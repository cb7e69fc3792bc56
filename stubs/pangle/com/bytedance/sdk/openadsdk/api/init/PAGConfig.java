/*
 * A plain stand-in of the Pangle SDK (PAGConfig) for building and testing XMediator, not the real SDK.
 * Consent values: -1 not set; GDPR 1 consent / 0 no consent; do-not-sell 1 / 0.
 */
package com.bytedance.sdk.openadsdk.api.init;

/**
 * debugLog and supportMultiProcess are stored but change nothing, unlike in the Pangle SDK; the
 * builder's consent reaches the static GDPR and do-not-sell values only when PAGSdk.init succeeds
 * and calls applyConsent, and a builder value of -1 leaves the static one unchanged.
 */
public final class PAGConfig {

    private static volatile int gdprConsent = -1;
    private static volatile int doNotSell = -1;

    private final String appId;
    private final boolean debugLog;
    private final boolean supportMultiProcess;
    private final int builderGdprConsent;
    private final int builderDoNotSell;

    private PAGConfig(Builder builder) {
        appId = builder.appId;
        debugLog = builder.debugLog;
        supportMultiProcess = builder.supportMultiProcess;
        builderGdprConsent = builder.gdprConsent;
        builderDoNotSell = builder.doNotSell;
    }

    public static void setGDPRConsent(int consent) {
        gdprConsent = consent;
    }

    public static int getGDPRConsent() {
        return gdprConsent;
    }

    public static void setDoNotSell(int value) {
        doNotSell = value;
    }

    public static int getDoNotSell() {
        return doNotSell;
    }

    public String getAppId() {
        return appId;
    }

    public boolean getDebugLog() {
        return debugLog;
    }

    public boolean getSupportMultiProcess() {
        return supportMultiProcess;
    }

    // The consent given to the builder becomes the SDK's on init
    void applyConsent() {
        if (builderGdprConsent != -1) gdprConsent = builderGdprConsent;
        if (builderDoNotSell != -1) doNotSell = builderDoNotSell;
    }

    public static final class Builder {
        private String appId;
        private boolean debugLog;
        private boolean supportMultiProcess;
        private int gdprConsent = -1;
        private int doNotSell = -1;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debugLog(boolean debugLog) {
            this.debugLog = debugLog;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder setGDPRConsent(int consent) {
            this.gdprConsent = consent;
            return this;
        }

        public Builder setDoNotSell(int doNotSell) {
            this.doNotSell = doNotSell;
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(this);
        }
    }
}
