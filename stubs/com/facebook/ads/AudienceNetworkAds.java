// Stand-in for the Meta Audience Network SDK entry point: initialises nothing and contacts no server.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
