// Stand-in for the ad service's MobileAds (not served to this build): it keeps the request
// configuration that the screens set.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Only stored here. The real SDK applies it to later ad requests.
        requestConfiguration = configuration;
    }
}
