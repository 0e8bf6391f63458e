/*
 * Callbacks fired by IterateDFS: start and end around each scope, and an immediately paired start
 * and end for each property.
 */
package ObdaRen.Library.Scope;

// API is callback object
public interface IPropertyScopeIterator
{
	public void	OnStartScope(IPropertyScopeImpl scope);
	public void	OnEndScope(IPropertyScopeImpl scope);
	public void	OnStartProperty(IPropertyValue property);
	public void	OnEndProperty(IPropertyValue property);
}
