package com.obdaren.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side: Robolectric's Activity shadow only marks an activity finished. An activity embedded in
 * a group (a tab's content) hands its finish to the group instead, as on a device, so the tab
 * activity closes.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {

    @RealObject
    private Activity _activity;

    @Implementation
    @Override
    protected void finish() {
        // The activity is first marked finished as before. Only an embedded activity has mParent
        // set, so only then does the group get the finish too.
        super.finish();
        Activity parent = ReflectionHelpers.getField(_activity, "mParent");
        if (parent != null) {
            parent.finishFromChild(_activity);
        }
    }
}
