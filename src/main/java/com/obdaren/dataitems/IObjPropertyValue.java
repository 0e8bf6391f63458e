/*
 * A named property with an untyped Object value that can be registered under a scope and name.
 */
package com.obdaren.dataitems;

public interface IObjPropertyValue
{
	void RegisterProperty(String sScope, String sName);
	String getName();
	void setName(String sName);
	Object getValue();
	void setValue(Object value);
}
