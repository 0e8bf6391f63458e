/*
 * Plain scope; Add creates this type whenever the requested type is not the list constant.
 */
package ObdaRen.Library.Scope;

public class PropertyScope extends IPropertyScopeImpl
{
	public PropertyScope(String sName)
	{
		super(sName);
	}

	public PropertyScope(String sName, String sType)
	{
		super(sName, sType);
	}

}
