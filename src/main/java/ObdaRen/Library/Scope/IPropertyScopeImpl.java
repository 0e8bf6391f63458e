/*
 * Builds a tree of named scopes, each holding named property values, child scopes and named
 * functions, addressed by dot-separated paths such as "a.b.c". Every path operation (constructor,
 * getScope, Add, Remove) peels one segment and recurses into the matching child, and Add creates
 * missing intermediate scopes as Normal PropertyScope nodes on the way down. IterateDFS walks the
 * tree depth first and reports each scope and property to an IPropertyScopeIterator. Nodes are
 * only ever reached through their parent's m_Scope table, so the tree is shared state for whoever
 * holds the root.
 */
package ObdaRen.Library.Scope;

import java.util.Hashtable;

public abstract class IPropertyScopeImpl
{
	static public String ScopeTypeNormal = "Normal";
	static public String ScopeTypeList = "List";
	static public String ScopeTypeListItem = "ListItem";

	String 	 m_sName;
	String	m_sScopeType = ScopeTypeNormal;
	/**
	 * Property values keyed by property name, returned live by getPropertees.
	 */
	public Hashtable<String, IPropertyValue> 	  m_Values = new Hashtable<String, IPropertyValue>();
	/**
	 * Child scopes keyed by their single-segment name, never by a dotted path.
	 */
	public Hashtable<String, IPropertyScopeImpl> 	  m_Scope = new Hashtable<String, IPropertyScopeImpl>();
	public Hashtable<String, IScopeFunction>		  m_Functions = new Hashtable<String, IScopeFunction>();
	
	/**
	 * A dotted name keeps only its first segment as this scope's name and builds the rest as
	 * descendants, e.g. "a.b.c" names this scope "a" and creates child "b" holding child "c".
	 */
	public IPropertyScopeImpl(String sName)
	{
		int nIndex  = 0;
		if ( (nIndex=sName.indexOf('.')) == -1 )
		{
			if ( sName != "" )
			{
				m_sName = sName;
			}
		}
		else
		{
			String strCurr = sName.substring(0, nIndex);
			m_sName = strCurr;
			Add(sName.substring(nIndex+1, sName.length()));
		}
	}
	
	public IPropertyScopeImpl(String sName, String sType)
	{
		this(sName);
		m_sScopeType = sType;
	}
	
	public String getName()
	{
		return m_sName;
	}
	
	public String getScopeType()
	{
		return m_sScopeType;
	}
	
	public void setScopeType(String sType)
	{
		m_sScopeType = sType;
	}
	
	public void AddProperty(String sName, String sType, Object value)
	{
		m_Values.put(sName, new PropertyValue(sName, sType, value));
	}

	/**
	 * Replaces any value already stored under sName, so at most one value exists per name.
	 */
	public void AddProperty(String sName, IPropertyValue propValue)
	{
		if ( m_Values.containsKey(sName))
		{
			m_Values.remove(sName);
		}
		m_Values.put(sName, propValue);
	}
	
	/**
	 * Resolves one segment per level: "x.y" fetches child "x" and asks it for "y", returning null
	 * as soon as a segment is absent.
	 */
	public IPropertyScopeImpl getScope(String key)
	{
		IPropertyScopeImpl retVal = null;
		int nIndex = 0;
		if ( (nIndex=key.indexOf('.')) == -1 )
		{
			if ( key != "" )
			{
				retVal = m_Scope.get(key);
			}
		}
		else
		{
			String strCurr = key.substring(0, nIndex);
			String sName = key.substring(nIndex+1, key.length());
			// Intermediate scopes may be of any scope type, including PropertyScopeList.
			IPropertyScopeImpl tempScope = m_Scope.get(strCurr);
			if ( tempScope != null )
			{
				retVal = tempScope.getScope(sName);
			}
		}
		return retVal;
	}

	public Hashtable getPropertees()
	{
		return m_Values;
	}
	
	public IPropertyValue getProperty(String sName)
	{
		return m_Values.get(sName);
	}

	public void AddFunction(String sName, IScopeFunction func)
	{
		m_Functions.put(sName, func);
	}
	
	public PropertyScope CallFunction(String sName, IPropertyScopeImpl scope)
	{
		IScopeFunction func = m_Functions.get(sName);
		
		return null;
	}

	/**
	 * Stores newScope only when the leaf name is free; if the leaf already exists, the existing
	 * scope is returned and newScope is not stored.
	 */
	public IPropertyScopeImpl Add(String sName, IPropertyScopeImpl newScope)
	{
		IPropertyScopeImpl retVal = null;
		int nIndex = 0;
		if ( (nIndex=sName.indexOf('.')) == -1 )
		{
			if ( sName != "" )
			{
				if ( !m_Scope.containsKey(sName))
				{
					m_Scope.put(sName, newScope);
					retVal = newScope;
				}
				else
				{
					retVal = getScope(sName);
				}
			}
		}
		else
		{
			String strCurr = sName.substring(0, nIndex);
			String sSubName = sName.substring(nIndex+1, sName.length());
			
			if ( m_Scope.containsKey(strCurr))
			{
				retVal = getScope(strCurr).Add(sSubName, newScope);
			}
			else
			{
				// A missing intermediate segment is created as a Normal scope before descending.
				retVal = Add(strCurr).Add(sSubName, newScope);
			}
		}
		
		return retVal;
	}

	public IPropertyScopeImpl Add(String sName)
	{
		return Add(sName, ScopeTypeNormal);
	}
	
	/**
	 * Creates or reuses the scope at a dotted path and returns the leaf; an existing leaf is
	 * returned unchanged and keeps its type.
	 */
	public IPropertyScopeImpl Add(String sName, String sType)
	{
		IPropertyScopeImpl retVal = null;
		int nIndex = 0;
		if ( (nIndex=sName.indexOf('.')) == -1 )
		{
			if ( sName != "" )
			{
				if ( !m_Scope.containsKey(sName))
				{
					// A PropertyScopeList is built only when sType is the ScopeTypeList constant
					// itself, since the comparison is by reference.
					if ( sType == ScopeTypeList )
						retVal = new PropertyScopeList(sName);
					else
						retVal = new PropertyScope(sName, sType);

					m_Scope.put(sName, retVal);
				}
				else
				{
					retVal = getScope(sName);
				}
			}
		}
		else
		{
			String strCurr = sName.substring(0, nIndex);
			String sSubName = sName.substring(nIndex+1, sName.length());
			
			if ( m_Scope.containsKey(strCurr))
			{
				retVal = getScope(strCurr).Add(sSubName, sType);
			}
			else
			{
				retVal = Add(strCurr).Add(sSubName, sType);
			}
		}
		
		return retVal;
		
	}
	
	/**
	 * Splits at the last dot, resolves the parent path with getScope and removes the leaf there,
	 * e.g. "a.b.c" removes "c" from scope "a.b"; an unresolved parent does nothing.
	 */
	public void Remove(String sName)
	{
		int nIndex = sName.lastIndexOf('.');
		if ( nIndex == -1 )
		{
			if ( sName != "" )
			{
				if ( m_Scope.containsKey(sName))
				{
					m_Scope.remove(sName);
				}
			}
		}
		else
		{
			String strCurr = sName.substring(0, nIndex);
			String sSubName = sName.substring(nIndex+1, sName.length());
			
			IPropertyScopeImpl scope = getScope(strCurr);
			if ( scope != null )
			{
				scope.Remove(sSubName);
			}
		}
	}
	
	/**
	 * Order of callbacks: OnStartScope for this scope, a start/end pair per property, every child
	 * subtree recursively, then OnEndScope; the Hashtable order is not insertion order.
	 */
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
        	IPropertyScopeImpl tmpScope = (IPropertyScopeImpl)scopes[i];
        	tmpScope.IterateDFS(iter);
        }
        iter.OnEndScope(this);
    }

}
