/*
 * Contract for a bar item: set its text, swap its images, and attach it to or detach it from its
 * parent.
 */
package com.obdaren.widgets;

public interface IUIBarLayoutData {
	void setText(String text);
	void updateMainImage(int resId);
	void updateDrawables(int resIdOn, int resIdOff);
	
	void add();
	void remove();
}
