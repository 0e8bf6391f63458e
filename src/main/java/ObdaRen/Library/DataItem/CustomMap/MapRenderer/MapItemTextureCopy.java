/*
 * Builds the OpenGL ES geometry for drawing one map item: a filled polygon from ear-clipping
 * triangulation, an outline, and a quad over the item's bounding box textured with the item's
 * name. The constructor turns the item's points into direct native-order buffers and uploads the
 * name bitmap as a texture, so it needs the passed GL context to be current. draw then replays
 * those buffers each frame. The valid flag gates all drawing in draw, and it is set only when
 * triangulation returns vertices.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;

import android.graphics.Point;
import android.opengl.GLUtils;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class MapItemTextureCopy {
	private static final ObdaRenServicesManager _services = ObdaRenApplication
			.getInstance()._servicesManager;
	
	private int _nrOfVertices = 3;
	private int _nrOfBorder = 3;
	/**
	 * Becomes true only when the triangulator returns at least one vertex; otherwise draw renders
	 * nothing.
	 */
	boolean valid = false;

	private ArrayList<FloatBuffer> _buffers = new ArrayList<FloatBuffer>();
	
	/**
	 * Out-parameter for glGenTextures; slot 0 holds the name texture id that draw binds.
	 */
	int textureId[] = new int[1];
	public int _labelId = 0;
	MapItem _mapItem;
	
	private FloatBuffer _vertexBuffer;
	private ShortBuffer mIndexBuffer;
	int _numberOfIndeces;
	private FloatBuffer _borderBuffer;
	private FloatBuffer _nameVertexBuffer;
	private StringTexture _nameTexture;
	private FloatBuffer _nameCoordBuffer;
	public PointF _labelPoint;

	public MapItemTextureCopy(MapItem mapItem, GL10 gl) {
		_mapItem = mapItem;

		ArrayList<PointF> points = new ArrayList<PointF>();
		Vector<Point> itemPoints = _mapItem.getPoints();
		ArrayList<Vector2> earPonts = new ArrayList<Vector2>();
		// Walks the item's points backwards and stops before index 0, so five item points yield
		// indices 4, 3, 2, 1 in that order.
		for (int i = itemPoints.size() - 1; i > 0; i--) {
			Point pt = itemPoints.get(i);
			points.add(new PointF(pt.x, pt.y));
			earPonts.add(new Vector2(pt.x, pt.y));
		}

		EarClippingTriangulator ear = new EarClippingTriangulator();
		// draw feeds this list to GL_TRIANGLES, so each three consecutive entries are read as one
		// triangle.
		List<Vector2> earPoints = ear.computeTriangles(earPonts);
		if (earPoints.size() > 0) {
			valid = true;
		}

		// Three floats per vertex with z fixed at 0, matching the size of 3 passed to
		// glVertexPointer.
		float coords[] = new float[earPoints.size() * 3];
		for (int i = 0; i < earPoints.size(); i++) {
			coords[i * 3] = (float) earPoints.get(i).x;
			coords[i * 3 + 1] = (float) earPoints.get(i).y;
			coords[i * 3 + 2] = 0f;
		}

		{
			// Four bytes per float; direct and native-order memory lets GL read it outside the
			// Java heap, and the position is reset so reads start at the first vertex.
			ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			_vertexBuffer = vbb.asFloatBuffer();
			_vertexBuffer.put(coords);
			((Buffer) _vertexBuffer).position(0);
		}

		{
			_nrOfVertices = earPoints.size();
			ByteBuffer ibb = ByteBuffer.allocateDirect(_nrOfVertices * 2);
			ibb.order(ByteOrder.nativeOrder());

			// Initialize triangle list mIndexBuffer
			mIndexBuffer = ibb.asShortBuffer();
			// Identity indices 0..n-1 for draw2; the short cast keeps only the low 16 bits, so
			// above 32767 vertices the values wrap.
			for (int i = 0; i < _nrOfVertices; i++) {
				mIndexBuffer.put((short) i);
			}
			_numberOfIndeces = earPoints.size();
			((Buffer) mIndexBuffer).position(0);
		}

		float[] border = new float[points.size() * 3];
		for (int i = 0; i < points.size(); i++) {
			border[i * 3] = (float) points.get(i).x;
			border[i * 3 + 1] = (float) points.get(i).y;
			border[i * 3 + 2] = 0f;
		}

		// The outline uses the reversed point list itself, not the triangulated vertices, so it
		// traces the polygon edge once as a line loop.
		_nrOfBorder = points.size();

		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(border.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			_borderBuffer = vbb.asFloatBuffer();
			_borderBuffer.put(border);
			((Buffer) _borderBuffer).position(0);
		}

		// Quad covering the item's bounding box, used for the name label
		float[] texVertices = new float[] {
		_mapItem._vo._minX, _mapItem._vo._minY, 0.0f, 
		_mapItem._vo._minX,  _mapItem._vo._maxY, 0.0f, 
		_mapItem._vo._maxX, _mapItem._vo._maxY, 0.0f, 
		_mapItem._vo._maxX, _mapItem._vo._minY, 0.0f, 
					};

		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(texVertices.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			_nameVertexBuffer = vbb.asFloatBuffer();
			_nameVertexBuffer.put(texVertices);
			((Buffer) _nameVertexBuffer).position(0);
		}
		
		StringTexture.Config config = new StringTexture.Config();
		
		config.sizeMode = 1;
		// Scales the label by screen density, e.g. density 2.0 gives a 32 px font on a 256x64
		// bitmap, while density 1.0 gives 16 px on 128x32.
		config.fontSize = 16 * _services._displayMetrics.density;
		config.bold = true;
		config.width = _services._displayMetrics.density < 1.5 ? 128 : 256;
		config.height = _services._displayMetrics.density < 1.5 ? 32 : 64;
		
		config.yalignment = 5;
		config.xalignment = 0;
		
		_nameTexture = new StringTexture(_mapItem.getName(), config);
		
		// The rendered bitmap is kept only until it has been uploaded to GL further down.
		_nameTexture.mBitmap = _nameTexture.load();
		
		int imgWidth = _nameTexture.mBitmap.getWidth();
		int imgHeight = _nameTexture.mBitmap.getHeight();

		// The texture coordinates span 0..1 over the whole bitmap, so the far corner is (1, 1)
		// at any density.
		float[] texCoords = new float[] {
		0f, 0f, 0.0f, 
		1f,  0f, 0.0f, 
		1f, 1f, 0.0f, 
		0f, 1f, 0.0f, 
					};
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(texCoords.length * 4);
			vbb.order(ByteOrder.nativeOrder());
			_nameCoordBuffer = vbb.asFloatBuffer();
			_nameCoordBuffer.put(texCoords);
			((Buffer) _nameCoordBuffer).position(0);
		}
      
		// Texture creation and upload need the GL context of the gl argument to be current on the
		// calling thread.
		gl.glGenTextures(1, textureId, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,
				GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// Uploads to the texture bound just above, so the bind must come first.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, _nameTexture.mBitmap, 0);
		// GL now holds its own copy of the pixels, so the Java bitmap is freed and the reference
		// dropped.
		_nameTexture.mBitmap.recycle();
		_nameTexture.mBitmap = null;
		
		// Takes the first reversed point, i.e. the item's last point; it stays null when the item
		// has fewer than two points.
		if(points.size() > 0)
			_labelPoint = new PointF(points.get(0).x, points.get(0).y);
	}

	public MapItemTextureCopy(ArrayList<PointF> pts) {

	}

	/**
	 * Draws only the fill, through the index buffer rather than as a plain array, in
	 * half-transparent green.
	 */
	public void draw2(GL10 gl) 
    {
		gl.glColor4f(0, 0.5f, 0, 0.5f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY 	); 
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, _numberOfIndeces, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
    }
	
	/**
	 * Uses glVertexPointer without enabling GL_VERTEX_ARRAY itself, so the caller must have that
	 * client state enabled.
	 */
	public void draw(GL10 gl) {
		if(valid)
		{
			gl.glColor4f(0, 0.5f, 0, 0.5f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, _nrOfVertices);
	
			gl.glColor4f(0.5f, 0, 0, 0.5f);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _borderBuffer);
			// Red, half-transparent outline drawn over the green fill, because draw order decides
			// what ends up on top.
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, _nrOfBorder);
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _nameVertexBuffer);
			// Size 3 matches the three-float texture entries, whose third component is always 0.
			gl.glTexCoordPointer(3, GL10.GL_FLOAT, 0, _nameCoordBuffer);
			gl.glClientActiveTexture(GL10.GL_TEXTURE0);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
			// Turns texturing back off so that later untextured draws are not sampled from the
			// label texture.
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}
	
	/**
	 * Packs an array into a direct native-order buffer rewound to position 0, the same steps the
	 * constructor repeats inline.
	 */
	protected static FloatBuffer makeFloatBuffer(float[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}
	
	protected static IntBuffer makeFloatBuffer(int[] arr) {
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer fb = bb.asIntBuffer();
		fb.put(arr);
		((Buffer) fb).position(0);
		return fb;
	}
}
