// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): nothing to initialise.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
