package com.obdaren.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/**
 * Host side: Robolectric's own TabActivity shadow hands out a new TabHost that is not in the
 * activity's layout. This one shadows nothing, so TabActivity finds the TabHost of its content view
 * as on a device and sets it up with the group's LocalActivityManager.
 */
@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivityGroup {
}
