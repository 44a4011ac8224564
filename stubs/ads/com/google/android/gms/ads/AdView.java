package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the Mobile Ads banner: a plain box that reads "Ad" once a request is loaded after
 * MobileAds.initialize.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text and fetches nothing; the SDK requests an ad.
     */
    public void loadAd(AdRequest request) {
        if (MobileAds.applicationId != null && request != null) {
            setText("Ad");
        }
    }
}
