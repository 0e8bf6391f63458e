/*
 * A comparison contract over plain Objects, with the same shape as Comparator.compare.
 */
package ObdaRen.Library;

public interface RefAppComparator {

	public int compare(Object object1, Object object2);
	
}
