package com.obdaren.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host side: Robolectric's own TabHost shadow keeps tabs in a list of its own and never starts their
 * content. This one shadows nothing, so tabs, indicators and intent content work as on a device.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

    /** The same for TabHost.TabSpec, whose content and indicator strategies the TabHost needs. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpec {
    }
}
