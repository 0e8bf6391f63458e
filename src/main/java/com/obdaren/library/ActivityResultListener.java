/*
 * Callback contract for receiving the three values of an activity result, as forwarded by
 * ObserverManager.fireActivityResult.
 */
package com.obdaren.library;

import android.content.Intent;

public interface ActivityResultListener
{
 public void observableEvent(int requestCode, int resultCode, Intent data);
}
