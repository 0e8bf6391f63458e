/*
 * Common view of shared items: who sent it, its kind and an image name.
 */
package com.obdaren.jabber;

public interface IShareData {
	
	String getFrom();		
	String getType();
	String getImage();
}
