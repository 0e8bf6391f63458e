/*
 * Base section that listens to its data items and relays their changes. Each item change first
 * redraws the section and then forwards the same item to the section's own listeners. Width and
 * height start at zero until a subclass sets them.
 */
package ObdaRen.Library.DataItem;

import android.view.Menu;

import java.util.Vector;

public abstract class IRefAppSectionItemDisplayDataImpl implements IRefAppSectionItemDisplayData, IRefAppDataItemListener, IRefAppDataItemChangeNotifier
{
	 Vector m_Listeners = new Vector();
    public int m_nWidth;
    public int m_nHeight;
	 
	 IRefAppSectionItemDisplayDataImpl()
	 {
		 this.m_nWidth = 0;
		 this.m_nHeight = 0;
	 }
	 
    public int getWidth()
    {
        return m_nWidth;
    }

    public int getHeight()
    {
        return m_nHeight;
    }
	
	@Override
	public void OnItemChange(IRefAppDataItemImpl item)
	{
		DrawItems();
		for(int i = 0; i < m_Listeners.size(); i++)
    	{
    		IRefAppDataItemListener listenser = ((IRefAppDataItemListener) m_Listeners.elementAt(i));
    		listenser.OnItemChange(item);
    	}
	}

	@Override
	public void AddListener(IRefAppDataItemListener listener) 
	{
		// Removing first keeps each listener in the list only once; a listener that is added again
		// moves to the end of the call order.
		m_Listeners.removeElement( listener );
		m_Listeners.add(listener);
	}

    public void RegisterMenuOptions(Menu menu)
    {
    }

    public void RemoveMenuOptions(Menu menu)
    {
    }
    
	@Override
	public void RemoveListener(IRefAppDataItemListener listener) 
	{
		m_Listeners.remove( listener );
	}

    public void removeListeners()
    {
        m_Listeners.clear();
    }
}
