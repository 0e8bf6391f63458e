/*
 * A function that a scope stores by name through AddFunction.
 */
package ObdaRen.Library.Scope;

public interface IScopeFunction
{
	public PropertyScope callFunc(PropertyScope scope);

	public PropertyScope getProperties();
}
