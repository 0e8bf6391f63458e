/*
 * Pairs a vertex index with a distance and compares by distance ascending: 3 against 7 gives -4,
 * so 3 sorts first.
 */
package ObdaRen.Library.DataItem.CustomMap.Graph;

import java.util.Comparator;

class VertexDistance implements Comparator<VertexDistance> {
	public int Vertex;
	public int Distance;

	VertexDistance(int vert, int dist) {
		Vertex = vert;
		Distance = dist;
	}

	@Override
	public int compare(VertexDistance left, VertexDistance right) {
		return left.Distance - right.Distance;
	}
 }
