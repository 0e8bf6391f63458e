/*
 * Checkable items that also expose the id of the value they wrap.
 */
package com.obdaren.datatype;

import android.widget.Checkable;

public interface VOWrapper<T> extends Checkable {
	long getVOId();
}
