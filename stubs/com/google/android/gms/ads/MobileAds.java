// Stand-in for the Google Mobile Ads SDK entry point: initialises nothing and contacts no server.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    /**
     * Never calls the listener, unlike the real SDK.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
