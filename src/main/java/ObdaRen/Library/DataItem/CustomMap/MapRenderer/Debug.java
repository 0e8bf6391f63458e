/*
 * Declares an empty public class with no fields or methods.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

public class Debug {
}
