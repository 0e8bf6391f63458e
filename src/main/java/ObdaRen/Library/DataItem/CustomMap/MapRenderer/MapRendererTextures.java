/*
 * A GLSurfaceView that draws through a VortexRenderer built from the given context and size. It
 * keeps the SizeCallBack, Handler and Matrix passed through the IMapRenderer setters in public
 * fields for other code to read.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import ObdaRen.Library.DataItem.CustomMap.IMapRenderer;
import ObdaRen.Library.SizeCallBack;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Handler;

public class MapRendererTextures extends GLSurfaceView implements IMapRenderer {

	public SizeCallBack _sizeCallBack;

	public Handler _handler;

	public Matrix _matrix;

	/**********************************************************
	 * 
	 * Constructor
	 * 
	 * @param context
	 * @param width
	 * @param height
	 **********************************************************/
	public MapRendererTextures(Context context, int width, int height) {
		super(context);

		// Passing false asks GLSurfaceView for a config without a depth buffer.
		this.setEGLConfigChooser(false);

		// The renderer must be set before setRenderMode, which GLSurfaceView accepts only after
		// setRenderer.
		setRenderer(new VortexRenderer(context, width, height));
		
		setRenderMode(1);



	}

	@Override
	public void setSizeCallBack(SizeCallBack callBack) {
		_sizeCallBack = callBack;

	}

	@Override
	public void setHandler(Handler handler) {
		_handler = handler;

	}

	@Override
	public void setMatrix(Matrix m) {
		_matrix = m;

	}

	@Override
	public void cleanUp() {

	}

}
