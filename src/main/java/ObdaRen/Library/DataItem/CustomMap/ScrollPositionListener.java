/*
 * Receives each scroll position that ScrollController computes from its Scroller.
 */
package ObdaRen.Library.DataItem.CustomMap;

interface ScrollPositionListener {
	public void positionUpdate(int x, int y);
}
