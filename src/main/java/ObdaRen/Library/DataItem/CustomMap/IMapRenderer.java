/*
 * Contract for a map view that takes a transform matrix, a handler and a size callback, reports
 * its size and can release resources.
 */
package ObdaRen.Library.DataItem.CustomMap;

import ObdaRen.Library.SizeCallBack;

import android.graphics.Matrix;
import android.os.Handler;

public interface IMapRenderer {
	
	void setMatrix(Matrix m);
	
	void setHandler(Handler h);
	
	void setSizeCallBack(SizeCallBack s);
		
	public int getWidth();
	public int getHeight();
	
	
	void cleanUp();
}
