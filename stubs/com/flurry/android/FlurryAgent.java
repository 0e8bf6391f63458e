/*
 * Stand-in for the Flurry analytics library (com.flurry.android.FlurryAgent), which no registry
 * serves. Analytics are a remote service and are not rebuilt: sessions and events are only
 * written to the log, so the app's calls run.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {}

    public static void onStartSession(Context context, String apiKey)
    {
        Log.d(TAG, "session start");
    }

    public static void onEndSession(Context context)
    {
        Log.d(TAG, "session end");
    }

    public static void onError(String errorId, String message, String errorClass)
    {
        Log.w(TAG, errorId + ": " + message + " (" + errorClass + ")");
    }

    public static void onEvent(String eventId)
    {
        Log.d(TAG, "event " + eventId);
    }
}
