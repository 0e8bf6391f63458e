/*
 * Keeps a registry of activity-result listeners and passes each result to every registered one.
 * The registry is a static WeakHashMap, so all ObserverManager instances share one set. A listener
 * that nothing else references can also disappear without being removed. The enum value stored
 * with each listener serves only as a tag.
 */
package com.obdaren.library;

import android.content.Intent;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ObserverManager
{
    public enum ObserverType
    {
        ACTIVITY_RESULT
    }

    private final static WeakHashMap<ActivityResultListener, ObserverType> _activityResultListeners = new WeakHashMap<ActivityResultListener, ObserverType>();

    public void addActivityResultListener(ActivityResultListener newListener)
    {
        // Adding the same listener twice still leaves one entry, so it is called only once per
        // result.
        _activityResultListeners.put(newListener, ObserverType.ACTIVITY_RESULT);
    }

    public void removeActivityResultListener(ActivityResultListener key)
    {
        if(_activityResultListeners.containsKey(key))
        {
            _activityResultListeners.remove(key);
        }
    }

    public void fireActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        // Iterate over a copy of the key set so a listener may add or remove listeners during
        // this loop.
        for ( ActivityResultListener listener: new ArrayList<ActivityResultListener>(_activityResultListeners.keySet()))
        {
            // The order of calls follows the hash map's iteration order, not the order in which
            // listeners registered.
            listener.observableEvent(requestCode, resultCode, resultIntent);
        }
    }
}
