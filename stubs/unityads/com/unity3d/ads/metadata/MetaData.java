/*
 * A plain stand-in of the Unity Ads SDK (com.unity3d.ads.metadata.MetaData) for building and testing XMediator,
 * not the real SDK. Entries set on an instance join the SDK's metadata (e.g. "gdpr.consent",
 * "privacy.consent") when committed.
 */
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {

    // The SDK's committed metadata, shared by all instances
    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        synchronized (committed) {
            committed.putAll(entries);
        }
    }
}
