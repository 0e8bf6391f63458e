/*
 * Holds one untyped Object behind string, integer and double accessors; each setter simply
 * replaces it. The typed getters cast, so reading a value stored as "-1" through getIntegerValue
 * throws ClassCastException, and getStringValue throws NullPointerException on a null value.
 */
package ObdaRen.Library.Scope;

import ObdaRen.Library.DataItem.IRefAppDataItemImpl;

import com.obdaren.dataitems.IDataItemImpl;
import com.obdaren.knotmaps.ObdaRenApplication;

public class PropertyValue implements IPropertyValue
{
	IPropertyScopeImpl		m_ItemScope = null;
	Object 					m_Value;
	String					m_sScope;
	String					m_sName;
	String					m_sType;
	
	public PropertyValue(String sName, String sType, Object value)
	{
		m_sName = sName;
		m_sType = sType;
		m_Value = value;
	}
	
	public void setStringValue(String sValue)
	{
		m_Value = sValue;
	}
	
	public String getStringValue()
	{
		return m_Value.toString();
	}

	public void setIntegerValue(Integer sValue)
	{
		m_Value = sValue;
	}
	
	public Integer getIntegerValue()
	{
		return (Integer)m_Value;
	}

	public void setDoubleValue(Double sValue)
	{
		m_Value = sValue;
	}
	
	public Double getDoubleValue()
	{
		return (Double)m_Value;
	}

	/**
	 * Records the path and name, then creates or reuses that scope under the application's root
	 * scope and stores this object there, replacing any property of the same name.
	 */
	public void RegisterProperty(String sScope, String sName)
	{
		m_sScope = sScope;
		m_sName = sName;
		m_ItemScope= ObdaRenApplication.getInstance()._servicesManager._rootScope.Add(m_sScope);
		m_ItemScope.AddProperty(m_sName, this);
	}
	
	public void NotifyUpdate()
	{
	}

	public void setName(String sName)
	{
		m_sName = sName;
	}
	
	public String getName()
	{
		return m_sName;
	}
	
	public String getPropertyType()
	{
		return m_sType;
	}
	
	public void setPropertyType(String type)
	{
		m_sType = type;
	}
	
	public IRefAppDataItemImpl getDataItem()
	{
		return null;
	}
	
	public IDataItemImpl getDataNewItem()
	{
		return null;
	}
}
