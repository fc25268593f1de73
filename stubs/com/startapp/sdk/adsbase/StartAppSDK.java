/*
 * Stand-in for the StartApp ad SDK: an ad service is not rebuilt here. It records nothing and
 * shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }
}
