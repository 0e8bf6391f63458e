/*
 * Stand-in for the AdMob library's AdManager (com.admob.android.ads), which no registry serves.
 * Ads are a remote service and are not rebuilt: the publisher id is only kept.
 */
package com.admob.android.ads;

public final class AdManager
{
    private static String _publisherId;

    private AdManager() {}

    public static void setPublisherId(String publisherId)
    {
        _publisherId = publisherId;
    }
}
