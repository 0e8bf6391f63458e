/*
 * A named, typed value stored in a scope's property table, readable as string, integer or double
 * and able to attach itself to a scope path.
 */
package ObdaRen.Library.Scope;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;

import com.obdaren.dataitems.IDataItemImpl;

public interface IPropertyValue
{
	public void setStringValue(String sValue);
	public String getStringValue();
	
	public void setIntegerValue(Integer sValue);
	public Integer getIntegerValue();
	
	public void setDoubleValue(Double sValue);
	public Double getDoubleValue();
	
	/**
	 * In PropertyValue this attaches the value under the dotted scope path sScope of the
	 * application's root scope, creating missing scopes.
	 */
	public void RegisterProperty(String sScope, String sName);
	
	public void NotifyUpdate();
	
	public void setName(String sName);
	public String getName();
	
	public String getPropertyType();
	public void setPropertyType(String type);
	
	public IRefAppDataItemImpl getDataItem();
	public IDataItemImpl getDataNewItem();

}
