/*
 * Passes user navigation actions to a section model and flags on a view what must be reloaded.
 * Each action method sets the requested load flags on the view before it calls the matching model
 * method, so the flags are already in place when the model acts. Model and view come from the
 * two-argument constructor or the two setters.
 */
package ObdaRen.Library;

public class RefAppControlImpl implements IRefAppControl
{
	private IRefAppSectionModel m_Model;
	private IRefAppView m_View;

	/**
	 * Each mode has its own value, so the modes can be told apart.
	 */
	public static int ModeNavigation=0;
	public static int ModeFullText=1;
	public static int ModeKeyword=2;
	
	public RefAppControlImpl(IRefAppSectionModel pModel, IRefAppView pView)
	{		
		this.m_Model = pModel;
		this.m_View = pView;
	}
	
	/**
	 * Leaves model and view null, so both setters must be called before any action method, or that
	 * method throws NullPointerException.
	 */
	public RefAppControlImpl()
	{
	}

	public void increment() 
	{
		// Locking on a string literal means every instance of this class shares one lock, because
		// equal literals are the same interned object.
		synchronized("Sync")
		{
			m_View.setLoadData();
			m_Model.Increment();
		}
	}

	public void decrement() 
	{
		synchronized("Sync")
		{
			m_View.setLoadData();
			m_Model.Decrement();
		}
	}

	public void selectItem(int nId, boolean bLoadChildren, boolean bNewList, boolean bData) 
	{
		synchronized("Sync")
		{
			if (bLoadChildren)
				m_View.setLoadChildren();
			if (bData)
				m_View.setLoadData();
			if (bNewList)
				m_View.setLoadNewList();
			m_Model.SelectItem(nId);
		}
	}
	public void selectItem(int nId, int nRow, boolean bLoadChildren, boolean bNewList, boolean bData) 
	{
		synchronized("Sync")
		{
			if (bLoadChildren)
				m_View.setLoadChildren();
			if (bData)
				m_View.setLoadData();
			if (bNewList)
				m_View.setLoadNewList();
			m_Model.SelectItem(nId, nRow);
		}
	}

	public void setAsParentItem(int nId, boolean bLoadChildren, boolean bNewList, boolean bData) 
	{
		synchronized("Sync")
		{
			if (bLoadChildren)
				m_View.setLoadChildren();
			if (bData)
				m_View.setLoadData();
			if (bNewList)
				m_View.setLoadNewList();
			m_Model.SetAsParentItem(nId);
		}
	}
	public void reloadList() 
	{
		synchronized("Sync")
		{
			m_View.ReloadList();
		}
	}
	
	/**
	 * Unlike the action methods, the mode calls take no lock.
	 */
	public void setModelMode(int eMode)
	{
		
		m_Model.SetModelMode(eMode);
	}
	public int getModelMode()
	{
		return m_Model.GetModelMode();
	}
	public void setRefAppModel(IRefAppSectionModel pModel)
	{
		this.m_Model = pModel;
	}
	public void setRefAppView(IRefAppView pView)
	{
		this.m_View = pView;
	}
	
}
