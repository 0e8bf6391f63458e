/*
 * Stand-in for the AdMob library's AdView (com.admob.android.ads), which no registry serves.
 * Ads are a remote service and are not rebuilt: this is a plain, empty view that takes the
 * settings the app gives it and never requests or shows an ad.
 */
package com.admob.android.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View
{
    public AdView(Activity activity)
    {
        super(activity);
    }

    public void setRequestInterval(int seconds) {}

    public void setPrimaryTextColor(int color) {}

    public void setSecondaryTextColor(int color) {}

    public void requestFreshAd() {}
}
