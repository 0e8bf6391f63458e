/*
 * Posts and cancels a single ongoing status-bar notification that opens a named activity of this
 * app when tapped. The icon is looked up by drawable name through the application's resource
 * manager. The no-argument create and remove methods both use ID 52342, so removeAppNotification()
 * cancels what createAppNotification() posted. The notification service is fetched once, in the
 * constructor.
 */
package com.obdaren.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.obdaren.knotmaps.ObdaRenApplication;

public class Notifier
{
    /******************************[ Preset Instance Variables ]************************************/
    
    private final ObdaRenApplication _application = ObdaRenApplication.getInstance(); //Base Obdaren application

    private static final String TAG = "Notifier";
    
    /***************************[ Application Specific Variables ]**********************************/
    
    /* The Android context */
    private final Context _context;
    
    /* The android notification service */
    private NotificationManager _notificationManager = null;
    

    /********************************[ Constructor ]************************************************/
    
    public Notifier(Context context)
    {
        _context = context;
        // Every later notify and cancel call goes through this one manager instance.
        _notificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

    }// end constructor
    

    public void close()
    {


    }// end close
    
    public void createAppNotification()
    {
        createAppNotification("online","com.obdaren.activities.PersonalityPanelActivity","Online","Application online",52342);
    }

    public void createAppNotification(String image, String activity, String name, String details, int appID)
    {
        // The icon is resolved by name, the ticker text is empty and the timestamp is the current
        // time.
        Notification notify = new Notification(_application._servicesManager._resourceManager.getDrawableID(image), "", System.currentTimeMillis());
        // An ongoing notification is not removed by the user's clear-all action, so only
        // removeAppNotification takes it away.
        notify.flags |= Notification.FLAG_ONGOING_EVENT;

        Intent launchIntent = new Intent();
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setAction(Intent.ACTION_MAIN);
        // MAIN plus LAUNCHER makes the intent look like a home-screen launch. NEW_TASK is required
        // because the PendingIntent starts the activity from outside any activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // activity must be a fully qualified class name, and it is resolved inside this
        // application's own package.
        ComponentName compName = new ComponentName(_application.getApplicationInfo().packageName, activity);
        launchIntent.setComponent(compName);


        PendingIntent contentIntent = PendingIntent.getActivity(_context, 0, launchIntent, 0);
        notify.setLatestEventInfo(_context, name, details, contentIntent);
                
        // Posting again with the same appID replaces the existing notification instead of adding a
        // second one.
        _notificationManager.notify(appID, notify);

    }
    
    public void removeAppNotification()
    {
        // This ID must match the default that createAppNotification() uses.
        removeAppNotification(52342);
    }

    public void removeAppNotification(int appID)
    {
        _notificationManager.cancel(appID);
    }

}// end class
