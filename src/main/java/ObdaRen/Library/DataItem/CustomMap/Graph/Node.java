/*
 * Pairs a from and to vertex with d and h; the constructor sets f to d + h, e.g. 3 and 4 give 7.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

public class Node {
	public int x;
	public int y;
	public int level = -1;
	public Vertex from;
	public Vertex to;
	public int d;
	public int h;
	public int f;
	public Node last;

	public Node(Vertex start, Vertex end, int dd, int hh) {
		this.from = start;
		this.to = end;
		this.d = dd;
		this.h = hh;
		f = dd + hh;
	}
}
