// Stand-in for the Google Mobile Ads banner size; the stand-in AdView draws nothing, so it holds nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /**
     * Ignores width; the real call computes the size from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
