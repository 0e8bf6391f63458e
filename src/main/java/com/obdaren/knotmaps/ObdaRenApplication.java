/*
 * Keeps one static reference to the running Application and owns the services manager that other
 * classes reach through it. onCreate stores the instance first and only then initializes the
 * services manager. Until onCreate runs, getInstance returns null, so fields that call it during
 * their own construction need the application to exist already. onTerminate calls close before
 * handing off to the superclass.
 */
package com.obdaren.knotmaps;

import ObdaRen.Library.ObdaRenServicesManager;

import android.app.Application;
import android.content.res.Configuration;

public class ObdaRenApplication extends Application
{
    private static final String TAG = "ObdaRenApplication"; 

    public final ObdaRenServicesManager _servicesManager = new ObdaRenServicesManager();
	     

    /************************************* [ Configuration ] ************************************/   

    public boolean _doNotRebuild = false;

    /*********************************** [ ObdaRenApplication ] **********************************/
	
	/* The application instance */
    private static ObdaRenApplication _singleton;
	
    /**
     * Returns null until onCreate has run. Notifier and EventSortableListView read this in their
     * field initializers.
     */
    public static ObdaRenApplication getInstance() { return _singleton; }

    public ObdaRenApplication()
    {
        super();
    }

    /****************************** [ overriding Application ] *************************************/

    @Override
    public void onCreate()
    {
        long elapsedTime = System.currentTimeMillis();
        super.onCreate();
        // Assigned before initialize, so code that runs during service setup can already reach the
        // instance through getInstance.
        _singleton = this;

        /* Load the application services available to all activities */
        _servicesManager.initialize(this);

        elapsedTime = System.currentTimeMillis() - elapsedTime;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
   
    @Override
    public void onLowMemory() { super.onLowMemory(); }
   
    @Override
    public void onTerminate()
    {
        // Shuts down service providers before the framework's own termination step.
        this.close();
        super.onTerminate();

    }

    /****************************** [ Shutdown service providers ] *********************************/
    
    public void close()
    {

    }
}
