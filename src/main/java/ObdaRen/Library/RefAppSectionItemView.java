/*
 * Empty class with no members or behaviour.
 */
package ObdaRen.Library;

public class RefAppSectionItemView
{
}
