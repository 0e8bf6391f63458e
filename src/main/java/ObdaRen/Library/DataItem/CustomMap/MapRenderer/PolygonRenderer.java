/*
 * Renderer built on AbstractRenderer. At construction it triangulates a unit square from (-1,-1)
 * to (1,1) with Triangulate.Process and wraps the result in a MapItemTexture. Its draw step sets
 * counter-clockwise front faces with back-face culling, enables the vertex array, resets the
 * matrix and moves 4 units along negative z. It then turns the vertex array and culling back off.
 * prepareBuffers loads vertex and index buffers from a RegularPolygon with a chosen side count.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.os.SystemClock;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PolygonRenderer extends AbstractRenderer {

	private final ObdaRenApplication _application = ObdaRenApplication
			.getInstance();

	private final ObdaRenServicesManager _services = _application._servicesManager;

	private static final int VERTS = 4;

	private FloatBuffer mFVertexBuffer;
	private ShortBuffer mIndexBuffer;

	private int numOfIndecies = 0;

	private long prevtime;

	ArrayList<MapItemTexture> _mapItemTextures = new ArrayList<MapItemTexture>();
	MapItemTexture mapTexture;

	public PolygonRenderer(Context context) {
		super();
		// Uptime timestamp taken at construction.
		prevtime = SystemClock.uptimeMillis();
		
		
		
		
		ArrayList<PointF> points = new ArrayList<PointF>();
		// Corners are listed counter-clockwise, the winding that draw treats as front-facing.
		points.add( new PointF( -1, -1) );
		points.add( new PointF( 1, -1) );
		points.add( new PointF( 1, 1) );
		points.add( new PointF( -1, 1) );
		
		ArrayList<PointF> trangPoints = Triangulate.Process( points );
		
		
		mapTexture = new MapItemTexture( trangPoints );
		
	}

	/**********************************************************
	 * makeFloatBuffer Generate the buffer
	 * 
	 **********************************************************/
	protected static FloatBuffer makeFloatBuffer(float[] arr) {

		// vertex is 4 bytes per float
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	/**********************************************************
	 * makeFloatBuffer Generate the buffer
	 * 
	 **********************************************************/
	protected static IntBuffer makeFloatBuffer(int[] arr) {

		// 4 bytes per int
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(arr);
		ib.position(0);
		return ib;
	}

	/**
	 * Takes vertex and index buffers and the index count from a RegularPolygon with the given
	 * number of sides, then rewinds both so GL reads from the start.
	 */
	private void prepareBuffers(int sides) {
		RegularPolygon tmp = new RegularPolygon(0, 0, 0, 1, sides);
		mFVertexBuffer = tmp.getVertexBuffer();
		mIndexBuffer = tmp.getIndexBuffer();
		numOfIndecies = tmp.getNumberOfIndecies();

		mFVertexBuffer.position(0);
		mIndexBuffer.position(0);
	}

	@Override
	protected void draw(GL10 gl) {
		/*
		 * Set face rotation
		 */
		gl.glFrontFace(GL10.GL_CCW);

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);

		// The vertex array state and culling enabled here are switched off again at the end, so
		// later drawing in the same context is unaffected.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// Resetting to identity first keeps the -4 z translation from piling up across frames.
		gl.glLoadIdentity();
		
		gl.glTranslatef(0f, 0f, -4f);

		/*
		 * Restore rendering state.
		 */
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		/*
		 * Disable face culling.
		 */
		gl.glDisable(GL10.GL_CULL_FACE);
	}

}
