/*
 * Stand-in for the StartApp ad SDK: an ad service is not rebuilt here. It shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppAd {
    private StartAppAd() {
    }

    public static void showAd(Context context) {
    }
}
