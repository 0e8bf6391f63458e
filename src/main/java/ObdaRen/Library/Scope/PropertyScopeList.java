/*
 * Scope that keeps an ordered vector of item scopes next to its named children, plus a
 * SelectedIndex string property starting at "-1". IterateDFS visits properties, then named
 * children, then list items in index order, all inside one start/end pair for the list. A child
 * named "NewElement" serves as a separately stored element reached by name.
 */
package ObdaRen.Library.Scope;

import java.util.Vector;

public class PropertyScopeList extends IPropertyScopeImpl
{
	/**
	 * Items live only here, not in m_Scope, so getScope and Remove cannot reach them by name.
	 */
	Vector<IPropertyScopeImpl>	m_vListItems = new Vector<IPropertyScopeImpl>();
	
	public PropertyScopeList(String name)
	{
		super(name, IPropertyScopeImpl.ScopeTypeList);
		AddProperty("SelectedIndex", "string", "-1");
		
	}
	
	public void IterateDFS(IPropertyScopeIterator iter)
    {
		iter.OnStartScope(this);
		
		Object[] value = m_Values.values().toArray();
		int i = 0;
		for ( i = 0; i < value.length; i++ )
        {
			iter.OnStartProperty((IPropertyValue)value[i]);
			iter.OnEndProperty((IPropertyValue)value[i]);
        }
        
        Object[] scopes = m_Scope.values().toArray();
        for ( i = 0; i < scopes.length; i++ )
        {
        	// Children are visited through the common scope base type.
        	IPropertyScopeImpl tmpScope = (IPropertyScopeImpl)scopes[i];
        	tmpScope.IterateDFS(iter);
        }
        
        for ( i = 0; i < m_vListItems.size(); i++ )
        {
        	
        	m_vListItems.elementAt(i).IterateDFS(iter);
        }
        iter.OnEndScope(this);
    }

	public void SetNewElement(IPropertyScopeImpl newElement)
	{
		// Because Add keeps an existing child, a second call leaves the first NewElement in place.
		Add("NewElement", newElement);
	}
	
	public IPropertyScopeImpl NewElement()
	{
		return getScope("NewElement");
	}
	
	public void AddItem(IPropertyScopeImpl newScope)
	{
		// Retypes the item to ListItem before appending it at the end.
		newScope.setScopeType(ScopeTypeListItem);
		m_vListItems.add(newScope);
	}
	
	public int getCount()
	{
		return m_vListItems.size();
	}
	
	public IPropertyScopeImpl getItem(int nIndex)
	{
		IPropertyScopeImpl retVal = null;
		// An index at or above the count yields null; a negative index reaches elementAt, which
		// throws ArrayIndexOutOfBoundsException.
		if ( nIndex < m_vListItems.size() )
		{
			retVal = m_vListItems.elementAt(nIndex);
		}
		
		return retVal;
	}
	
	public void removeItem(int nIndex)
	{
		// Indices at or above the count are ignored; later items shift down by one.
		if ( nIndex < m_vListItems.size() )
		{
			m_vListItems.removeElementAt(nIndex);
		}
	}

	public void setSelectedIem(int nIndex)
	{
		// Stores the index as decimal text, e.g. 3 becomes "3", matching the string initial value
		// "-1".
		getProperty("SelectedIndex").setStringValue(new Integer(nIndex).toString());
	}
}
