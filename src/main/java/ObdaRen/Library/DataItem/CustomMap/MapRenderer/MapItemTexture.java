/*
 * Turns one MapItem polygon into OpenGL ES geometry. The constructor triangulates the item's
 * points by ear clipping and fills direct buffers for the filled shape, its outline, and texture
 * coordinates measured from the polygon's minimum corner. initNameTexture renders the item's name
 * into a string texture and builds a label quad at the center of mass, turned for tall narrow
 * shapes. Drawing uses either these client-side buffers or, after generateHardwareBuffers, GL11
 * buffer objects bound by bindArraysMain and bindArraysBorder.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.PolygonUtilities;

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

public class MapItemTexture
{
	/**
	 * Read once when the class loads; initNameTexture takes the display density from it.
	 */
	private final static ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;
	
	private static final String TAG = "MapItemTexture";

	/**
	 * When false, drawTexture, drawBorder and drawNameTexture all return without any GL calls.
	 */
	public boolean _drawNow = true;

	/**
	 * initNameTexture loads the name into it and reads its _bounds; drawNameTexture binds it.
	 */
	Texture		_nameTexture = new Texture();

	/**
	 * Builds every vertex, index and texture-coordinate buffer up front; initTexture runs before
	 * initNameTexture.
	 */
	public MapItemTexture(MapItem mapItem, GL10 gl, Texture texture, float polyWidth, float polyHeight) {

		_mapItem = mapItem;
		// Texture size in pixels; initTexture divides by these values.
		_textureWidth = texture.getTextureWidth();
		_textureHeight = texture.getTextureHeight();

		Vector<Point> itemPoints = _mapItem.getPoints();

		ArrayList<Vector2> pts = new ArrayList<Vector2>();

		// Copies every stored point except the last into pts, which feeds both the triangulation
		// and the outline.
		for (int i = 0; i < itemPoints.size() - 1; ++i) {
			Point pt = itemPoints.get(i);
			pts.add(new Vector2(pt.x, pt.y));
		}
		
		// Bounding-box origin and size. initTexture measures texture coordinates from this origin,
		// and initNameTexture uses the size to choose and fit the label box.
		_xOffset = _mapItem.getMin().x;
		_yOffset = _mapItem.getMin().y;
		_polyWidth = _mapItem.getMax().x - _mapItem.getMin().x;
		_polyHeight = _mapItem.getMax().y - _mapItem.getMin().y;
		
		ITriangulationAlgoritm triangulationAlgoritm = new EarClippingTriangulator();

		List<Vector2> triangles = triangulationAlgoritm.computeTriangles(pts);

		// Each consecutive three entries of triangles form one triangle, so the indices are just 0
		// to n-1, and n is the count for GL_TRIANGLES.
		_numberOfIndeces = triangles.size();
		ByteBuffer ibb = ByteBuffer.allocateDirect(_numberOfIndeces * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();

		for (int i = 0; i < triangles.size(); ++i) {
			// The short cast keeps the low 16 bits; read as GL_UNSIGNED_SHORT, indices up to 65535
			// come out right.
			mIndexBuffer.put((short) (i));
		}
		((Buffer) mIndexBuffer).position(0);

		_numberOfBorderIndices = pts.size();
		ByteBuffer indidcesbb = ByteBuffer.allocateDirect(_numberOfBorderIndices * 2);
		indidcesbb.order(ByteOrder.nativeOrder());
		mBorderIndexBuffer = indidcesbb.asShortBuffer();

		for (int i = 0; i < pts.size(); ++i) {
			mBorderIndexBuffer.put((short) (i));
		}
		((Buffer) mBorderIndexBuffer).position(0);

		// Three floats per vertex with z fixed at 0, matching the size 3 passed to
		// glVertexPointer.
		float[] coords = new float[triangles.size() * 3];
		for (int i = 0; i < triangles.size(); i++) {
			coords[i * 3] = triangles.get(i).x;
			coords[i * 3 + 1] = triangles.get(i).y;
			coords[i * 3 + 2] = 0f;
		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		_vertexBuffer = vbb.asFloatBuffer();
		_vertexBuffer.put(coords);
		((Buffer) _vertexBuffer).position(0);

		// Outline vertices use the same three-float layout, in point order, for drawBorder and the
		// border hardware buffer.
		float[] borderCoords = new float[pts.size() * 3];
		for (int i = 0; i < pts.size(); i++) {
			borderCoords[i * 3] = pts.get(i).x;
			borderCoords[i * 3 + 1] = pts.get(i).y;
			borderCoords[i * 3 + 2] = 0f;
		}

		ByteBuffer borderVbb = ByteBuffer.allocateDirect(borderCoords.length * 4);
		borderVbb.order(ByteOrder.nativeOrder());
		_borderBuffer = borderVbb.asFloatBuffer();
		_borderBuffer.put(borderCoords);
		((Buffer) _borderBuffer).position(0);

		initTexture(gl, triangles);
		initNameTexture(gl);
	}

	public MapItemTexture(ArrayList<PointF> pts) {
	}

	private FloatBuffer	_vertexBuffer;
	private FloatBuffer	_borderBuffer;
	private int			_numberOfIndeces	= 6;
	private int			_numberOfBorderIndices;
	private ShortBuffer	mIndexBuffer;
	private ShortBuffer	mBorderIndexBuffer;
	/**
	 * Each holds one u,v pair per triangulated vertex; initTexture fills both with the same
	 * formula.
	 */
	float [] _texCoords;
	float [] _scaledTexCoords;
	private FloatBuffer	_textureCoordBuffer;
	private FloatBuffer _scaledTextureCoordBuffer;

	public void initNameTexture(GL10 gl) {

		StringTexture.Config config = new StringTexture.Config();
		config.sizeMode = 1;
		// Font and texture size scale with density. At density 2.0 the font is 50 and the texture
		// 256 by 64; below 1.5 the texture is 128 by 32.
		config.fontSize = 25f * _services._displayMetrics.density;
		config.bold = true;
		config.width = (_services._displayMetrics.density < 1.5) ? 128 : 256;
		config.height = (_services._displayMetrics.density < 1.5) ? 32 : 64;
		config.yalignment = 5;
		config.xalignment = 0;

		_nameTexture.loadFromStringTexture(gl, _mapItem.getName(), config);

		_nameTexture.getTextureWidth();
		_nameTexture.getTextureHeight();

		boolean bHorizontal = true;

		// The label turns vertical only when the shape is taller than wide and under 120 wide. For
		// example, 80 by 300 goes vertical, while 150 by 300 stays horizontal.
		if (_polyHeight > _polyWidth && _polyWidth < 120) {
			bHorizontal = false;
		}

		Point centerOfMass = PolygonUtilities.centerOfMass(_mapItem.getPoints());

		float[] points = new float[8];
		
		float idealHeight, idealWidth;

		// Starts from a 200 by 50 box and shrinks any side that exceeds the polygon to the
		// polygon's extent minus 2. For example, a 150 by 40 polygon gives 148 by 38.
		if (bHorizontal) {
			idealHeight = 50;
			idealWidth = 200;
			if (_polyWidth < idealWidth)
				idealWidth = _polyWidth - 2;
			if (_polyHeight < idealHeight)
				idealHeight = _polyHeight - 2;
			// Corners in the order min-min, min-max, max-max, max-min, centred on the center of
			// mass.
			points[0] = centerOfMass.x - idealWidth / 2;
			points[1] = centerOfMass.y - idealHeight / 2;
			points[2] = centerOfMass.x - idealWidth / 2;
			points[3] = centerOfMass.y + idealHeight / 2;
			points[4] = centerOfMass.x + idealWidth / 2;
			points[5] = centerOfMass.y + idealHeight / 2;
			points[6] = centerOfMass.x + idealWidth / 2;
			points[7] = centerOfMass.y - idealHeight / 2;
		} else {
			// Same fitting, but with the box swapped to 50 wide by 200 tall; the text is turned
			// later by rotating its texture coordinates.
			idealHeight = 200;
			idealWidth = 50;
			if (_polyWidth < idealWidth)
				idealWidth = _polyWidth - 2;
			if (_polyHeight < idealHeight)
				idealHeight = _polyHeight - 2;
			points[0] = centerOfMass.x - idealWidth / 2;
			points[1] = centerOfMass.y - idealHeight / 2;
			points[2] = centerOfMass.x - idealWidth / 2;
			points[3] = centerOfMass.y + idealHeight / 2;
			points[4] = centerOfMass.x + idealWidth / 2;
			points[5] = centerOfMass.y + idealHeight / 2;
			points[6] = centerOfMass.x + idealWidth / 2;
			points[7] = centerOfMass.y - idealHeight / 2;
		}

		// Subtracting this min corner and dividing by the box size maps the quad onto 0 to 1 in
		// texture space.
		float textOffsetX = points[0];
		float textOffsetY = points[1];
		
		
		ArrayList<Vector2> pts = new ArrayList<Vector2>();

		pts.add(new Vector2(points[0], points[1]));
		pts.add(new Vector2(points[2], points[3]));
		pts.add(new Vector2(points[4], points[5]));
		pts.add(new Vector2(points[6], points[7]));
		
		ITriangulationAlgoritm triangulationAlgoritm = new EarClippingTriangulator();

		List<Vector2> triangles = triangulationAlgoritm.computeTriangles(pts);

		_textVertextIndeces = triangles.size();
		ByteBuffer ibb = ByteBuffer.allocateDirect(_textVertextIndeces * 2);
		ibb.order(ByteOrder.nativeOrder());
		_textIndexBuffer = ibb.asShortBuffer();

		for (int i = 0; i < triangles.size(); ++i) {
			_textIndexBuffer.put((short) (i));
		}
		((Buffer) _textIndexBuffer).position(0);
		
		
		// Two floats per vertex here, matching the size 2 passed to glVertexPointer in
		// drawNameTexture.
		float[] coords = new float[triangles.size() * 2];
		for (int i = 0; i < triangles.size(); i++) {
			coords[i * 2] = triangles.get(i).x;
			coords[i * 2 + 1] = triangles.get(i).y;
		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		_textVertextBuffer = vbb.asFloatBuffer();
		_textVertextBuffer.put(coords);
		((Buffer) _textVertextBuffer).position(0);
		
		// Pull the texture coordinates in towards the drawn text bounds
		// inside the string texture.
		
		RectF bounds = _nameTexture._bounds;
		
		// These are the fractions of the string texture outside the text bounds on each side. For
		// example, width 256 with bounds.left 20 and bounds.right 200 gives left 0.078 and right
		// 0.219.
		float left = bounds.left / config.width;
		float bottom = bounds.bottom / config.height;
		float right = (config.width - bounds.right) / config.width;
		float top = (config.height - bounds.top)  / config.height;

		
		float rawTextureCoordinates [] = new float[triangles.size() * 2];
		android.graphics.PointF[] transPoints = new android.graphics.PointF[triangles.size()];
		
		for (int i = 0; i < triangles.size(); i++) {
			// Writes only into the label's own array, leaving the polygon's _texCoords untouched.
			rawTextureCoordinates[i * 2] = (triangles.get(i).x - textOffsetX) / idealWidth;
			rawTextureCoordinates[i * 2 + 1] = (triangles.get(i).y - textOffsetY) / idealHeight;
			
			// Values in the low half move inward by left or bottom, and values in the high half by
			// right or top; in the example, u 0 becomes 0.078 and u 1 becomes 0.781.
			if (rawTextureCoordinates[i*2] < .5)
				rawTextureCoordinates[i*2] += left;
			else
				rawTextureCoordinates[i*2] -= right;

			if (rawTextureCoordinates[i*2 + 1] < .5)
				rawTextureCoordinates[i*2 + 1] += bottom;
			else
				rawTextureCoordinates[i*2 + 1] -= top;
			
			transPoints[i] = new android.graphics.PointF(rawTextureCoordinates[i*2], rawTextureCoordinates[i*2 + 1]);
		}
		
			// For vertical labels, mapPoints turns the u,v pairs 90 degrees in place about the
			// center of the unrotated points, so the text runs along the tall side.
			if (!bHorizontal) {
					
					android.graphics.PointF transCenterOfMass = PolygonUtilities.centerOfMass(transPoints);
					Matrix rotate = new Matrix();
					rotate.setRotate(90, transCenterOfMass.x, transCenterOfMass.y);
					rotate.mapPoints(rawTextureCoordinates);
				
			}
		
		
		ByteBuffer textureNameVbb = ByteBuffer.allocateDirect(rawTextureCoordinates.length * 4);
		textureNameVbb.order(ByteOrder.nativeOrder());
		_textCoordBuffer = textureNameVbb.asFloatBuffer();
		_textCoordBuffer.put(rawTextureCoordinates);
		((Buffer) _textCoordBuffer).position(0);
	}

	public void initTexture(GL10 gl, List<Vector2> triangles) {

		_texCoords = new float[triangles.size() * 2];
		_scaledTexCoords = new float[triangles.size() * 2];

		for (int i = 0; i < triangles.size(); i++) {
			
			// The polygon width cancels, leaving (x - _xOffset) / _textureWidth. With _xOffset 100
			// and a 256-wide texture, x 150 gives 0.195; the v axis works the same way with
			// _yOffset and _textureHeight.
			_scaledTexCoords[i * 2] = (triangles.get(i).x - _xOffset) / _polyWidth 
										* (_polyWidth / _textureWidth);
			_texCoords[i * 2] = (triangles.get(i).x - _xOffset) / _polyWidth 
										* (_polyWidth / _textureWidth);

			_scaledTexCoords[i * 2 + 1] = (triangles.get(i).y - _yOffset) / _polyHeight
										* (_polyHeight / _textureHeight);
			_texCoords[i * 2 + 1] = (triangles.get(i).y - _yOffset) / _polyHeight
										* (_polyHeight / _textureHeight);
		}

		ByteBuffer textureNameVbb = ByteBuffer.allocateDirect(_texCoords.length * 4);
		textureNameVbb.order(ByteOrder.nativeOrder());
		_textureCoordBuffer = textureNameVbb.asFloatBuffer();
		_textureCoordBuffer.put(_texCoords);
		((Buffer) _textureCoordBuffer).position(0);
		
		ByteBuffer scaledCoordNameVbb = ByteBuffer.allocateDirect(_scaledTexCoords.length * 4);
		scaledCoordNameVbb.order(ByteOrder.nativeOrder());
		_scaledTextureCoordBuffer = scaledCoordNameVbb.asFloatBuffer();
		_scaledTextureCoordBuffer.put(_scaledTexCoords);
		((Buffer) _scaledTextureCoordBuffer).position(0);
	}

	float	_polyWidth;
	float	_polyHeight;
	float	_xOffset;
	float	_yOffset;
	private FloatBuffer	_textCoordBuffer;
	private float	_textureHeight;
	private float	_textureWidth;
	private ShortBuffer _textIndexBuffer;
	private int _textVertextIndeces = 4;
	private FloatBuffer _textVertextBuffer;

	public void drawNameTexture(GL10 gl) {

		if (_drawNow) {

			_nameTexture.setTexture0(gl, false);

			// Source-alpha blending lets the string texture's transparent parts show the fill
			// beneath; blending and texturing stay enabled after the call.
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// 0x10000 is 1.0 in the 16.16 fixed-point form glColor4x takes, giving opaque white.
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _textVertextBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, _textVertextIndeces, GL10.GL_UNSIGNED_SHORT, _textIndexBuffer);

			_nameTexture.unBindTexture(gl);
		}
	}

	MapItem	_mapItem;

	int[]	textureId				= new int[1];

	/**
	 * Points the vertex and texture-coordinate arrays at offset 0 of the hardware buffers, so
	 * generateHardwareBuffers must have run first. The index buffer stays bound, letting a
	 * following glDrawElements take an offset until unbindArraysMain clears both targets.
	 */
	void bindArraysMain(GL10 gl) {

		GL11 gl11 = (GL11) gl;

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _vertBufferIndex);
		gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);

		// This buffer was uploaded from _textureCoordBuffer, not from the scaled buffer that
		// drawTexture reads.
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _textureCoordBufferIndex);
		gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);

		gl11.glClientActiveTexture(GL11.GL_TEXTURE0);
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _indexBufferIndex);
	}

	public void unbindArraysMain(GL10 gl) {

		GL11 gl11 = (GL11) gl;

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

	}

	private int	_vertBufferIndex;
	private int	_indexBufferIndex;
	private int	_textureCoordBufferIndex;
	private int	_borderBufferIndex;
	private int	_borderIndexBufferIndex;

	/**
	 * Same pattern for the outline, using the three-float border vertices and the border index
	 * buffer.
	 */
	void bindArraysBorder(GL10 gl) {

		GL11 gl11 = (GL11) gl;

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _borderBufferIndex);
		gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0);

		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _borderIndexBufferIndex);
	}

	public void generateHardwareBuffers(final GL10 gl) {
		// Runs once. A nonzero _vertBufferIndex means the buffers exist, and a context that is not
		// GL11 gets none, so every id stays 0.
		if (_vertBufferIndex == 0 && gl instanceof GL11) {
			GL11 gl11 = (GL11) gl;
			int[] buffer = new int[1];

			gl11.glGenBuffers(1, buffer, 0);
			_vertBufferIndex = buffer[0];
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _vertBufferIndex);
			((Buffer) _vertexBuffer).position(0);
			// Byte sizes are capacity times 4 for floats and times 2 for shorts. Each position is
			// reset to 0 because glBufferData reads from the buffer's current position.
			int size = _vertexBuffer.capacity() * 4;
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, _vertexBuffer, GL11.GL_STATIC_DRAW);

			gl11.glGenBuffers(1, buffer, 0);
			_textureCoordBufferIndex = buffer[0];
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _textureCoordBufferIndex);
			size = _textureCoordBuffer.capacity() * 4;
			((Buffer) _textureCoordBuffer).position(0);
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, _textureCoordBuffer, GL11.GL_STATIC_DRAW);
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

			gl11.glGenBuffers(1, buffer, 0);
			_indexBufferIndex = buffer[0];
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _indexBufferIndex);
			size = mIndexBuffer.capacity() * 2;

			((Buffer) mIndexBuffer).position(0);
			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size, mIndexBuffer, GL11.GL_STATIC_DRAW);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			gl11.glGenBuffers(1, buffer, 0);
			_borderBufferIndex = buffer[0];
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _borderBufferIndex);
			((Buffer) _borderBuffer).position(0);
			size = _borderBuffer.capacity() * 4;
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, _borderBuffer, GL11.GL_STATIC_DRAW);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			gl11.glGenBuffers(1, buffer, 0);
			_borderIndexBufferIndex = buffer[0];
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _borderIndexBufferIndex);
			size = mBorderIndexBuffer.capacity() * 2;

			((Buffer) mBorderIndexBuffer).position(0);
			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size, mBorderIndexBuffer, GL11.GL_STATIC_DRAW);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
	}

	/**
	 * Wraps an array in a direct native-order buffer rewound to position 0, ready for a GL pointer
	 * call.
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
		IntBuffer ib = bb.asIntBuffer();
		ib.put(arr);
		((Buffer) ib).position(0);
		return ib;
	}

	/**
	 * Draws the fill from client-side arrays with the scaled coordinates. It enables no client
	 * state and binds no texture, so both arrays must already be enabled and the texture bound.
	 */
	public void drawTexture(GL10 gl, float scale) {

		if (_drawNow) {

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);

			gl.glEnable(GL10.GL_TEXTURE_2D);

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _scaledTextureCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, _numberOfIndeces, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		}
	}

	/**
	 * GL_LINE_LOOP joins the last point back to the first, so the outline closes without repeating
	 * a point.
	 */
	public void drawBorder(GL10 gl, float scale) {

		if (_drawNow) {

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _borderBuffer);

			gl.glDrawElements(GL10.GL_LINE_LOOP, _numberOfBorderIndices, GL10.GL_UNSIGNED_SHORT, mBorderIndexBuffer);
		}
	}
}
