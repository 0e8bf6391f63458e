/*
 * Callbacks to start or stop tracking and to change the marker size.
 */
package ObdaRen.Library.DataItem.CustomMap;

public interface ITrackingDelegate {
	public void Start();
	
	public void Stop();
	
	public void UpdateMarkerSize(int size);
}
