// Stand-in for the Google Mobile Ads banner view: an empty ViewGroup, as the real one is until an
// ad loads, so it takes no room. It fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored; the real view lets this be set once.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Ad services are not rebuilt: no request leaves the device. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy() {
    }
}
