package com.obdaren.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Host side: Robolectric's own ActivityGroup shadow answers getCurrentActivity from a field nothing
 * sets. This one shadows nothing, so the group asks its LocalActivityManager, as on a device.
 */
@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowEmbeddedActivity {
}
