/*
 * Activity whose entire content is one plain View with a green background; it has no other
 * behaviour.
 */
package com.obdaren.mapdownloader;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Two extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        View view = new View(this);
        view.setBackgroundColor(Color.GREEN);
        setContentView(view);
    }
}
