// Plain stand-in of the Google Mobile Ads SDK (com.google.android.gms.ads) for building and testing XMediator, not the real SDK.
package com.google.android.gms.internal.ads;

import java.util.ArrayList;

/**
 * The ad server's answer to one request: h is the ad it serves (h.d), i the body with every ad the auction returned
 * (i.b.a, best first). An ad's price is ae.d, in thousandths of a US dollar per thousand impressions.
 * The field names are those of the real SDK's obfuscated internals, which XMediator's EcpmCalculator reads by
 * reflection; the nested Load / InterstitialController / RewardedController are the links from ResponseInfo
 * (zza.zza), InterstitialAd (zzc.zza.a.a) and RewardedAd (zzb.zza.b) to this answer.
 */
public final class AdServerResponse {

    final Served h;
    final Body i;
    private final String responseId;

    AdServerResponse(String responseId, long priceMillis) {
        this.responseId = responseId;
        Ad ad = new Ad(new Price(priceMillis));
        ArrayList<Ad> ads = new ArrayList<>();
        ads.add(ad);
        this.h = new Served(ad);
        this.i = new Body(new Ads(ads));
    }

    public String getResponseId() {
        return responseId;
    }

    static final class Price {
        final long d;

        Price(long d) {
            this.d = d;
        }
    }

    static final class Ad {
        final Price ae;

        Ad(Price ae) {
            this.ae = ae;
        }
    }

    static final class Served {
        final Ad d;

        Served(Ad d) {
            this.d = d;
        }
    }

    static final class Ads {
        final ArrayList<Ad> a;

        Ads(ArrayList<Ad> a) {
            this.a = a;
        }
    }

    static final class Body {
        final Ads b;

        Body(Ads b) {
            this.b = b;
        }
    }

    public static final class Load {
        final AdServerResponse zza;

        public Load(AdServerResponse zza) {
            this.zza = zza;
        }
    }

    public static final class InterstitialController {
        final Presenter zza;

        public InterstitialController(AdServerResponse response) {
            this.zza = new Presenter(new Renderer(response));
        }
    }

    static final class Presenter {
        final Renderer a;

        Presenter(Renderer a) {
            this.a = a;
        }
    }

    static final class Renderer {
        final AdServerResponse a;

        Renderer(AdServerResponse a) {
            this.a = a;
        }
    }

    public static final class RewardedController {
        final RewardedPresenter zza;

        public RewardedController(AdServerResponse response) {
            this.zza = new RewardedPresenter(response);
        }
    }

    static final class RewardedPresenter {
        final AdServerResponse b;

        RewardedPresenter(AdServerResponse b) {
            this.b = b;
        }
    }
}
