/*
 * Image item whose picture is chosen by a string value. AddSelectorItem maps values to image file
 * names, and setStringValue switches to the mapped image, resizes the item, refreshes its control
 * and notifies listeners. RegisterProperty publishes the item as a named property in a scope under
 * the application's root scope, so code that sets that property drives the image shown. Selector
 * entries must be added before a value is set, because unmapped values are ignored.
 */
package ObdaRen.Library.DataItem;

import ObdaRen.Library.Scope.IPropertyValue;

import android.content.Context;
import android.graphics.Canvas;

import com.obdaren.dataitems.IDataItemImpl;
import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.Hashtable;

public class RefAppDataItemImageSelector extends RefAppDataItemImage implements  IPropertyValue
{
	private static final String TAG = "RefAppDataItemImageSelector";
	
	ObdaRenApplication _application = ObdaRenApplication.getInstance();
	private Hashtable<String, String> m_ImageHash;
	String m_sName;
	String m_sScope;
	
	public RefAppDataItemImageSelector(Context ctx, int nX, int nY, int  nWidth, int  nHeight, String sTitle, String sFilename, Canvas gp)
	{
		super( ctx,  nX,  nY,   nWidth,   nHeight,  sTitle,  sFilename, gp);
		m_ImageHash = new Hashtable<String, String>();
	}

	// Maps a selector value to the image shown for it
	public void AddSelectorItem(String sTitle, String sImagename)
	{
		m_ImageHash.put(sTitle, sImagename);
	}
	
	@Override
	public void NotifyUpdate() 
	{
	}

	@Override
	public void RegisterProperty(String sScope, String sName) 
	{
		
		m_sScope = sScope;
		m_sName = sName;
		
        m_ItemScope = _application._servicesManager._rootScope.getScope(sScope);
       
        // If the scope already holds a property with this name, its current value is applied here
        // and the old entry is removed before this item takes its place, so a value set earlier is
        // kept.
        if(m_ItemScope != null)
        {
        	// Take over the value of an already registered property
        	IPropertyValue propVal = m_ItemScope.getProperty(m_sName);
        	if(propVal != null)
        	{
        		this.setStringValue(propVal.getStringValue());
        		Hashtable properties = m_ItemScope.getPropertees();
        		properties.remove(m_sName);
        	}
        	m_ItemScope.AddProperty(m_sName, this);           	
        }
        else
        {
        	// For an unknown scope, the scope is created under the root scope and the item is
        	// registered there.
        	m_ItemScope = _application._servicesManager._rootScope.Add(m_sScope); 
        	m_ItemScope.AddProperty(m_sName, this);        	
        }
		
	}

	@Override
	public IRefAppDataItemImpl getDataItem() 
	{
		return this;
	}

	@Override
	public IDataItemImpl getDataNewItem() 
	{
		return null;
	}

	@Override
	public Double getDoubleValue() 
	{
		return null;
	}

	@Override
	public Integer getIntegerValue() 
	{
		return null;
	}

	public String getName() 
	{
		return m_sName;
	}

	@Override
	public String getPropertyType() 
	{
		return null;
	}

	/**
	 * Reports the last selector value applied, or the constructor's title if no value has been set
	 * yet.
	 */
	@Override
	public String getStringValue() 
	{
		return m_sTitle; 
	}

	@Override
	public void setDoubleValue(Double value) 
	{
	}

	@Override
	public void setIntegerValue(Integer value) 
	{
	}

	@Override
	public void setName(String name) 
	{
		m_sName = name;
	}

	@Override
	public void setPropertyType(String type) 
	{
	}

	public void setStringValue(String value) 
	{
		String sImagename = m_ImageHash.get(value);
		// A value with no mapped image leaves the item unchanged and sends no notification.
		if(sImagename != null)
		{
			m_sTitle = value;
			m_sFilename = sImagename;
	        m_MainImage = null;
	        
	        // drop the extension
	        m_sFilename = RefAppDataItemText.split(m_sFilename, ".")[0];
	        
			m_MainImage = _application._servicesManager._resourceManager.getImage(m_sFilename);
			if (m_ImageCtrl != null)
			{
				m_ImageCtrl.setImageBitmap(m_MainImage);
			}
			
			// Image size
	        m_nWidth = m_MainImage.getWidth();
	        m_nHeight = m_MainImage.getHeight();
															        
			if (m_ImageCtrl != null)
				m_ImageCtrl.invalidate();
			
			this.NotifyChanged();
			
		}
	}
}
