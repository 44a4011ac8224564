package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served: it keeps the app id it is given and
 * serves no ads.
 */
public class MobileAds {
    static String applicationId;

    /**
     * Only stores the id; the SDK's initialize also starts the ads service.
     */
    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }
}
