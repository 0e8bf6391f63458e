/*
 * Contract for turning a list of polygon points into a list of triangle vertices.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import java.util.List;

public interface ITriangulationAlgoritm {
	public List<Vector2> computeTriangles(List<Vector2> pPoints);
}
