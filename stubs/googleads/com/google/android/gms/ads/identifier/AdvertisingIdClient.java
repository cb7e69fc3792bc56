// Plain stand-in of Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier) for building
// and testing XMediator, not the real library.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    // The device's advertising id: a UUID that stays the same for a device (derived from its ANDROID_ID)
    public static Info getAdvertisingIdInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new Info(UUID.nameUUIDFromBytes(("advertising-id:" + androidId).getBytes(StandardCharsets.UTF_8)).toString());
    }

    public static final class Info {

        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
