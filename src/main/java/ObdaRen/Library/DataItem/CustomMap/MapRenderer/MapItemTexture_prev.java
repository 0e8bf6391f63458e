/*
 * Turns one map item's outline into OpenGL ES 1.x geometry. The constructor ear-clips the outline
 * into a flat triangle list. It then fills native-order direct buffers for the triangle vertices,
 * a border line loop, sequential index lists and fill texture coordinates, and builds a name label
 * quad textured with the item's name. It needs a live GL context at construction because the label
 * texture is loaded there. The draw methods feed these client-side buffers to GL, while
 * generateHardwareBuffers copies the same data into VBOs that the bind and unbind methods switch
 * in and out.
 */
package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;

import com.obdaren.knotmaps.ObdaRenApplication;
import com.obdaren.utility.PolygonUtilities;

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

public class MapItemTexture_prev {
	
	private static final String TAG = "MapItemTexture";
	
	/**
	 * Shared services object, read once at class load from the application singleton;
	 * initNameTexture reads its display density to size the label.
	 */
	private static final ObdaRenServicesManager _services = ObdaRenApplication.getInstance()._servicesManager;
	
	
	
	
	/**
	 * Fill texture coordinates, one u,v pair per triangle-list vertex; draw divides these by the
	 * zoom scale into _scaledTexCoords.
	 */
	float[] _texCoords;
	float[] _scaledTexCoords;
	private ShortBuffer mIndexBuffer;

	/**
	 * Vertex count passed to glDrawElements for the fill; the constructor replaces it with the
	 * triangle-list size.
	 */
	private int _numberOfIndeces = 6;

	/**
	 * Outline vertex count, used as the GL_LINE_LOOP element count.
	 */
	private int _numberOfBorderIndices;

	private float _width = 320;
	private float _height = 480;

	int[] textureId = new int[1];
	
	private FloatBuffer _vertexBuffer; 
	private FloatBuffer _borderBuffer;
	private FloatBuffer _textureCoordBuffer;
	private FloatBuffer _scaledTextureCoordBuffer;
	private ShortBuffer _textIndexBuffer;
	private ShortBuffer mBorderIndexBuffer;

	/**
	 * Gate checked by every draw method; when false nothing is submitted to GL.
	 */
	public boolean _drawNow = true;

	/**
	 * VBO names filled by generateHardwareBuffers; while _vertBufferIndex stays 0 that method is
	 * still allowed to run.
	 */
	private int _vertBufferIndex = 0;
	private int _indexBufferIndex = 0;
	private int _textureCoordBufferIndex = 0;

	private int _borderBufferIndex = 0;

	private int _borderIndexBufferIndex = 0;
	
	
	/**
	 * Texture holding the rendered item name, drawn over the label quad built in initNameTexture.
	 */
	Texture _nameTexture = new Texture();
	private FloatBuffer _textCoordBuffer;
	private FloatBuffer _textVertextBuffer;
	
	
	/**
	 * Label vertex count for glDrawElements, replaced by the size of the triangulated label quad.
	 */
	private int _textVertextIndeces = 4;

	/**
	 * Midpoint of the item's bounding box, set in initNameTexture.
	 */
	float _centerX = 0;
	float _centerY = 0;

	MapItem _mapItem;

	private float _textureWidth;

	private float _textureHeight;

	
	/**********************************************************	
	*	Constructor																								*
	*																																*
	***********************************************************/
	public MapItemTexture_prev(	MapItem mapItem, GL10 gl, Texture texture, float width, float height) {
		
		_mapItem = mapItem;
		
		_width = width;
		_height = height;
		// Texture size in map units; initTexture divides by it so the image keeps the same scale
		// whatever the polygon's size.
		_textureWidth = texture.getTextureWidth();
		_textureHeight = texture.getTextureHeight();
		
		Vector<Point> itemPoints = _mapItem.getPoints();
		
		ArrayList<Vector2> pts = new ArrayList<Vector2>();
		for ( int i = 0; i < itemPoints.size() - 1; i++ ) { // len -1 to not duplicate the last point on the triangulation
			Point pt = itemPoints.get( i );
			pts.add( new Vector2( pt.x, pt.y ) );
			
			
		}
		
		
		// Bounding box of the item: the min corner becomes the fill texture origin, and the
		// extents feed both the fill mapping and the label sizing.
		_xOffset = _mapItem.getMin().x;
		_yOffset = _mapItem.getMin().y;
		_polyWidth = _mapItem.getMax().x - _mapItem.getMin().x;
		_polyHeight = _mapItem.getMax().y - _mapItem.getMin().y;
		
		
		/*
		 * Triangulate the Polygon
		 */
		ITriangulationAlgoritm triangulationAlgoritm = new EarClippingTriangulator();
		// The result is a flat vertex list, so each index buffer below is simply 0..n-1 in order;
		// indices are cast to short, so the list must stay under 32768 vertices.
		List<Vector2> triangles = triangulationAlgoritm.computeTriangles(pts);
		
		_numberOfIndeces = triangles.size();

        // Two bytes per short index in native byte order; position is reset to 0 afterward so GL
        // reads from the first index.
        ByteBuffer ibb = ByteBuffer.allocateDirect(_numberOfIndeces * 2);
        ibb.order(ByteOrder.nativeOrder());
        mIndexBuffer = ibb.asShortBuffer();
        
        for (int i = 0; i < triangles.size(); i++) {
            mIndexBuffer.put((short)i);
        }
        mIndexBuffer.position(0);
        
        
        
        // The border uses the outline without its closing point, since GL_LINE_LOOP joins the last
        // vertex back to the first.
        _numberOfBorderIndices = pts.size();
        
        ByteBuffer indidcesbb = ByteBuffer.allocateDirect(_numberOfBorderIndices * 2 );
        indidcesbb.order(ByteOrder.nativeOrder());
        mBorderIndexBuffer = indidcesbb.asShortBuffer();
        
        for (int i = 0; i < pts.size(); i++) {
        	mBorderIndexBuffer.put((short)i);
        }
        mBorderIndexBuffer.position(0);
		
        // Three floats per vertex with z fixed at 0; drawTexture and the VBO path read them with a
        // size of 3.
        float coords[] = new float[triangles.size() * 3];
		
		for (int i = 0; i < triangles.size(); i++) {
			
			coords[ i * 3 ] = triangles.get( i ).x;
			coords[ i * 3 + 1 ] = triangles.get( i ).y;
			coords[ i * 3 + 2 ] = 0.0f;
			
		}
		
		
		 	
        ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        
      
        _vertexBuffer = vbb.asFloatBuffer();
        _vertexBuffer.put(coords);
        _vertexBuffer.position(0);
        
        
   
        
        
        // Same x,y,0 layout for the outline, drawn as a line loop by drawBorder.
        float borderCoords[] = new float[pts.size() * 3];
		
		for (int i = 0; i < pts.size(); i++) {
			
			borderCoords[ i * 3 ] = pts.get( i ).x;
			borderCoords[ i * 3 + 1 ] = pts.get( i ).y;
			borderCoords[ i * 3 + 2 ] = 0.0f;
			
		}
		
		
		 	
        ByteBuffer borderVbb = ByteBuffer.allocateDirect(borderCoords.length * 4);
        borderVbb.order(ByteOrder.nativeOrder());
        
      
        _borderBuffer = borderVbb.asFloatBuffer();
        _borderBuffer.put(borderCoords);
        _borderBuffer.position(0);
        
		
		
		// initTexture runs before initNameTexture, which uses the offsets and extents set above.
		initTexture( gl, triangles );
		initNameTexture( gl );
	}
	
	/**********************************************************	
	*	Constructor																								*
	*																																*
	***********************************************************/
	public MapItemTexture_prev(ArrayList<PointF> trangPoints) {

	}

	/**********************************************************
	 * <p>
	 * Init
	 * </p>
	 ***********************************************************/
	public void initNameTexture(GL10 gl) {
		

		// Renders the item name into _nameTexture, then builds a label rectangle at the polygon's
		// center of mass, triangulates it and fills the label vertex and texture coordinate
		// buffers.
		StringTexture.Config config = new StringTexture.Config();
		config.sizeMode = 1;
		// Font size scales with density: 25 at density 1.0, 50 at 2.0. The string texture is
		// 128x32 below density 1.5 and 256x64 from 1.5 up.
		config.fontSize = 25 * _services._displayMetrics.density;
		config.bold = true;
		
		config.width = (_services._displayMetrics.density < 1.5f ) ? 128 : 256;
		config.height = (_services._displayMetrics.density < 1.5f ) ? 32 : 64;

		config.yalignment = 5;
		config.xalignment = 0;

		
		_nameTexture.loadFromStringTexture(gl, _mapItem.getName(), config);
		
		float w = _nameTexture.getTextureWidth();
		float h = _nameTexture.getTextureHeight();
		

		
		// The label turns vertical only when the polygon is taller than wide and under 120 wide;
		// 80 wide by 300 tall is vertical, while 150 by 300 stays horizontal.
		boolean bHorizontal = true;
		if (_polyHeight > _polyWidth) {
			if (_polyWidth < 120) {
				bHorizontal = false;
			}
		}
		
		// The label is centered on the outline's center of mass, not the bounding-box center.
		Point centerOfMass = PolygonUtilities.centerOfMass(_mapItem.getPoints());
		
		
		// construct a rectangle
		float[] points = new float[8];
		float idealHeight = 0;
		float idealWidth = 0;
		
		// The box is 200x50 horizontally or 50x200 vertically. Each side shrinks to the polygon
		// extent minus 2 when the polygon is smaller, so a polygon 120 wide gets a 118-wide
		// horizontal label.
		if (bHorizontal) {
			 idealHeight = 50;
			 idealWidth = 200;
			 
			
			 
			 if( _polyWidth < idealWidth )
				 idealWidth = _polyWidth - 2;
			 
			 if ( _polyHeight < idealHeight )
				 idealHeight = _polyHeight -2;
			 
			 // Corners go min-x/min-y, min-x/max-y, max-x/max-y, max-x/min-y around the center.
			 points[0] = centerOfMass.x - idealWidth / 2;
			 points[1] = centerOfMass.y - (idealHeight) / 2;
			 points[2] = centerOfMass.x - idealWidth / 2;
			 points[3] = centerOfMass.y + (idealHeight)	/ 2;
			 points[4] = centerOfMass.x + idealWidth / 2;
			 points[5] = centerOfMass.y + (idealHeight)	/ 2;
			 points[6] = centerOfMass.x + idealWidth / 2;
			 points[7] = centerOfMass.y - (idealHeight) / 2;
		} else  {
			 idealHeight = 200;
			 idealWidth = 50;
			 
			
			 
			 if( _polyWidth < idealWidth )
				 idealWidth = _polyWidth - 2;
			 
			 if ( _polyHeight < idealHeight )
				 idealHeight = _polyHeight -2;
			 
			 points[0] = centerOfMass.x - idealWidth / 2;
			 points[1] = centerOfMass.y - (idealHeight) / 2;
			 points[2] = centerOfMass.x - idealWidth / 2;
			 points[3] = centerOfMass.y + (idealHeight)	/ 2;
			 points[4] = centerOfMass.x + idealWidth / 2;
			 points[5] = centerOfMass.y + (idealHeight)	/ 2;
			 points[6] = centerOfMass.x + idealWidth / 2;
			 points[7] = centerOfMass.y - (idealHeight) / 2;
		}
		
		
		// The first corner is subtracted from each label vertex so its texture coordinates start
		// at 0.
		float textOffsetX = points[0];
		float textOffsetY = points[1];
		
		
		// Bounding-box midpoint; min x 100 and max x 300 give _centerX 200.
		_centerX = (_mapItem.getMax().x - _mapItem.getMin().x) / 2 + _mapItem.getMin().x;
		_centerY = (_mapItem.getMax().y - _mapItem.getMin().y) / 2 + _mapItem.getMin().y;
		
        ArrayList<Vector2> pts = new ArrayList<Vector2>();
        pts.add( new Vector2( points[0], points[1] ) );
        pts.add( new Vector2( points[2], points[3] ) ); 
        pts.add( new Vector2( points[4], points[5] ) );
        pts.add( new Vector2( points[6], points[7] )  );
        
        
        /**
		 * Triangulate the Polygon
		 */
		ITriangulationAlgoritm triangulationAlgoritm = new EarClippingTriangulator();
		List<Vector2> triangles = triangulationAlgoritm.computeTriangles(pts);
		
		_textVertextIndeces = triangles.size();

        ByteBuffer ibb = ByteBuffer.allocateDirect(_textVertextIndeces * 2);
        ibb.order(ByteOrder.nativeOrder());
        _textIndexBuffer = ibb.asShortBuffer();
        
        for (int i = 0; i < triangles.size(); i++) {
        	_textIndexBuffer.put((short)i);
        }
        _textIndexBuffer.position(0);
        
        
 
    	// Two floats per label vertex, matching the size of 2 that drawNameTexture passes to
    	// glVertexPointer.
    	float coords[] = new float[triangles.size() * 2];
		
		for (int i = 0; i < triangles.size(); i++) {
			
			coords[ i * 2 ] =  triangles.get( i ).x;
			coords[ i * 2 + 1 ] = triangles.get( i ).y;
		}
		
        
       
    	ByteBuffer vbb = ByteBuffer.allocateDirect(coords.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        
      
        _textVertextBuffer = vbb.asFloatBuffer();
        _textVertextBuffer.put(coords);
        _textVertextBuffer.position(0);
		
		
        // Margins between the texture edge and the drawn text's bounds, as fractions of the
        // configured size; config.width 256 with bounds.left 16 and bounds.right 240 gives 0.0625
        // on each side.
        RectF bounds = _nameTexture._bounds;
        float leftScale = bounds.left / config.width;
        float bottomScale = bounds.bottom / config.height;

        float rightScale = (config.width - bounds.right ) / config.width; 
        float topScale = (config.height - bounds.top ) / config.height;
		
		float[] texCoords = new float[triangles.size() * 2];
		android.graphics.PointF[] transPoints =  new android.graphics.PointF[triangles.size()];
		
		for ( int i = 0; i < triangles.size(); i++ ) {
			
			// This writes only into the label's own texCoords array, leaving the fill's
			// _texCoords untouched.
			texCoords[ i * 2 ] =  ( triangles.get( i ).x - textOffsetX ) / idealWidth;
			
			
			texCoords[ i * 2 + 1 ] = ( triangles.get( i ).y - textOffsetY ) / idealHeight;
			
			
			// Coordinates first run 0..1 across the label box. The near half then moves inward by
			// the near margin and the far half by the far margin, so the corners land on the text;
			// with the margins above, u 0 becomes 0.0625 and u 1 becomes 0.9375.
			if ( texCoords[ i * 2 ] < 0.5 ) {
				texCoords[ i * 2 ] += leftScale ;
			} else {
				texCoords[ i * 2 ] -= rightScale;
			}
			
			if ( texCoords[ i * 2 + 1 ] < 0.5 ) {
				texCoords[ i * 2 + 1 ] += bottomScale ;
			} else {
				texCoords[ i * 2 + 1 ] -= topScale;
			}
			
			
			// create the transForm points
			transPoints[ i ] = new android.graphics.PointF( texCoords[ i * 2 ], texCoords[ i * 2 + 1 ]);
		}
		
		if ( !bHorizontal ) {
			// if the text is not horizontal we need to turn them Text Coords 90 degs
			android.graphics.PointF transCenterOfMass = PolygonUtilities.centerOfMass( transPoints );
			
			// The pivot is the center of mass of the adjusted coordinates; mapPoints rewrites
			// texCoords in place, reading it as x,y pairs.
			Matrix rotate = new Matrix();
			rotate.setRotate(90, transCenterOfMass.x, transCenterOfMass.y);
			rotate.mapPoints(texCoords);
		}
       
        
		// Label texture coordinates get their own buffer, used only by drawNameTexture.
		ByteBuffer textureNameVbb = ByteBuffer.allocateDirect(texCoords.length * 4);
        textureNameVbb.order(ByteOrder.nativeOrder());
        
      
        _textCoordBuffer = textureNameVbb.asFloatBuffer();
        _textCoordBuffer.put(texCoords);
        _textCoordBuffer.position(0);
        
	}

	/**
	 * Bounding-box origin and extents of the item, set in the constructor before initTexture and
	 * initNameTexture read them.
	 */
	float _xOffset;
	float _yOffset;
	float _polyWidth;
	float _polyHeight;
	
	public void initTexture( GL10 gl , List<Vector2> triangles ) {
		
		
		// Both arrays start equal; the polygon extent cancels out, so u is (x - _xOffset) /
		// _textureWidth. A zero extent turns the expression into 0/0 and so NaN.
		_texCoords = new float[triangles.size() * 2];
		_scaledTexCoords = new float[triangles.size()* 2];

		for (int i = 0; i < triangles.size(); i++) {

			
			// Example: x 150 with offset 100 and texture width 256 gives u of about 0.195.
			_scaledTexCoords[i * 2] = _texCoords[i * 2] =( ( triangles.get(i).x - _xOffset ) / _polyWidth) * (_polyWidth / _textureWidth);


			_scaledTexCoords[i * 2 + 1] = _texCoords[i * 2 + 1] = ((triangles.get(i).y -_yOffset)  / _polyHeight) * (_polyHeight / _textureHeight);

		}

		ByteBuffer textureNameVbb = ByteBuffer
				.allocateDirect(_texCoords.length * 4);
		textureNameVbb.order(ByteOrder.nativeOrder());

		// _textureCoordBuffer is the copy uploaded to a VBO; _scaledTextureCoordBuffer is the one
		// drawTexture and draw hand to GL.
		_textureCoordBuffer = textureNameVbb.asFloatBuffer();
		_textureCoordBuffer.put(_texCoords);
		_textureCoordBuffer.position(0);

		ByteBuffer scaledCoordNameVbb = ByteBuffer
				.allocateDirect(_scaledTexCoords.length * 4);
		scaledCoordNameVbb.order(ByteOrder.nativeOrder());

		_scaledTextureCoordBuffer = scaledCoordNameVbb.asFloatBuffer();
		_scaledTextureCoordBuffer.put(_scaledTexCoords);
		_scaledTextureCoordBuffer.position(0);
	}
	
	
	/**********************************************************
	 * <p>
	 * Draw
	 * </p>
	 ***********************************************************/
	public void drawNameTexture(GL10 gl) {

		// Binds the name texture and turns on standard alpha blending so transparent texels let
		// earlier drawing show through. It sets opaque white (0x10000 is 1.0 in GL fixed point) so
		// texels are not tinted, draws the label with 2D vertices, then unbinds the texture.
		if ( _drawNow ) {
			_nameTexture.setTexture0(gl, false);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
	
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _textVertextBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, _textVertextIndeces, GL10.GL_UNSIGNED_SHORT,
					_textIndexBuffer);
			_nameTexture.unBindTexture( gl );
		}
	}
	
	/**********************************************************
	 * <p>
	 * Draw
	 * </p>
	 ***********************************************************/
	public void drawTexture(GL10 gl, float scale) {

		if ( _drawNow ) {
			// Draws the fill from client-side arrays with the scaled texture coordinates; whatever
			// texture is currently bound supplies the image.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
					_scaledTextureCoordBuffer);

			gl.glDrawElements(GL10.GL_TRIANGLES, _numberOfIndeces, GL10.GL_UNSIGNED_SHORT,
					mIndexBuffer);
		}
	}
	
	/**********************************************************
	 * <p>
	 * Draw
	 * </p>
	 ***********************************************************/
	public void drawBorder(GL10 gl, float scale) {

		if ( _drawNow ) {
			// Draws the outline as a closed line loop; no texture coordinates are set.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _borderBuffer);
			gl.glDrawElements(GL10.GL_LINE_LOOP, _numberOfBorderIndices, GL10.GL_UNSIGNED_SHORT,
					mBorderIndexBuffer);
		}
	}
	
	
	
	public void draw(GL10 gl, float scale) {

		GL11 gl11 = ((GL11) gl);
		
		if ( _drawNow ) {
			
			// Rewrites _scaledTexCoords as _texCoords divided by scale, so 0.2 at scale 2 becomes
			// 0.1; a scale of 0 gives infinities.
			for (int i = 0; i < _scaledTexCoords.length; i++) {
				
				_scaledTexCoords[ i ] = _texCoords[i] /scale;
				
			}
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
					_scaledTextureCoordBuffer);

			gl.glDrawElements(GL10.GL_TRIANGLES, _numberOfIndeces, GL10.GL_UNSIGNED_SHORT,
					mIndexBuffer);
		}
		
	}

	
	/**********************************************************
	 * <p>
	 * Bind Arrays
	 * </p>
	 ***********************************************************/
	void bindArraysMain(GL10 gl) {

		GL11 gl11 = ((GL11) gl);

		// Points the vertex and texture arrays at the VBOs with byte offset 0, so the names must
		// come from generateHardwareBuffers first. The element buffer stays bound so
		// glDrawElements reads indices from it.
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _vertBufferIndex);

		gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0); 

		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _textureCoordBufferIndex);
		gl11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0); 

		gl.glClientActiveTexture( GL10.GL_TEXTURE0 );
		// bind the indices
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _indexBufferIndex);
		

	}

	/**********************************************************
	 * <p>
	 * unbind Arrays
	 * </p>
	 ***********************************************************/
	public void unbindArraysMain(GL10 gl) {

		GL11 gl11 = (GL11) gl;

		// Both targets must be reset before drawTexture or drawBorder, whose client-memory
		// pointers would otherwise be read as offsets into the bound buffers.
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}
	
	
	/**********************************************************
	 * <p>
	 * Bind Arrays
	 * </p>
	 ***********************************************************/
	void bindArraysBorder(GL10 gl) {

		GL11 gl11 = ((GL11) gl);

		// Border counterpart of bindArraysMain: outline vertices and border indices, with no
		// texture coordinates.
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _borderBufferIndex);
		gl11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0); 

		
		// bind the indices
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _borderIndexBufferIndex);
		

	}
	
	
	/**********************************************************
	 * <p>
	 * Generate Hardware Bufferes
	 * </p>
	 ***********************************************************/
	public void generateHardwareBuffers(GL10 gl) {

		// Skips when a vertex buffer name already exists or the context lacks GL11. Otherwise it
		// creates five buffers in turn: fill vertices, unscaled fill texture coordinates, fill
		// indices, border vertices and border indices.
		if ((_vertBufferIndex == 0) && (gl instanceof GL11)) {

			GL11 gl11 = (GL11) gl;

			int[] buffer = new int[1];
			// Generate a vertex buffer
			gl11.glGenBuffers(1, buffer, 0);
			_vertBufferIndex = buffer[0];

			// Bind the vertex buffer and give VBO the data we have in the
			// vertex buffer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _vertBufferIndex);
			// Since we're binding data we don't want the vertex buffer
			// wandering.
			_vertexBuffer.position(0);
			// Sizes are in bytes: capacity times 4 for floats, times 2 for shorts.
			int size = _vertexBuffer.capacity() * 4; // 4 bytes per float
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, _vertexBuffer,
					GL11.GL_STATIC_DRAW);

			// Generate Texture Buffer
			gl11.glGenBuffers(1, buffer, 0);
			_textureCoordBufferIndex = buffer[0];

			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _textureCoordBufferIndex);

			size = _textureCoordBuffer.capacity() * 4; 
			// Each source buffer is rewound first because glBufferData copies from the buffer's
			// current position.
			_textureCoordBuffer.position(0);

			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, _textureCoordBuffer,
					GL11.GL_STATIC_DRAW);

			// RESET BACK TO VERTS
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);

			// put indices into hw buffer
			gl11.glGenBuffers(1, buffer, 0);
			_indexBufferIndex = buffer[0];

			// Bind to the buffer and store that data
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _indexBufferIndex);

			// shorts are 2 bytes each
			size = mIndexBuffer.capacity() * 2;
			mIndexBuffer.position(0);

			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size, mIndexBuffer,
					GL11.GL_STATIC_DRAW);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			
			
			// put polygon verts in hw buffer
			gl11.glGenBuffers(1, buffer, 0);
			_borderBufferIndex = buffer[0];

			// Bind the vertex buffer and give VBO the data we have in the
			// vertex buffer.
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, _borderBufferIndex);
			// Since we're binding data we don't want the vertex buffer
			// wandering.
			_borderBuffer.position(0);
			size = _borderBuffer.capacity() * 4; // 4 bytes per float
			gl11.glBufferData(GL11.GL_ARRAY_BUFFER, size, _borderBuffer,
					GL11.GL_STATIC_DRAW);


			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);

			// put border indices into hw buffer
			gl11.glGenBuffers(1, buffer, 0);
			_borderIndexBufferIndex = buffer[0];

			// Bind to the buffer and store that data
			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, _borderIndexBufferIndex);

			// shorts are 2 bytes each
			size = mBorderIndexBuffer.capacity() * 2;
			mBorderIndexBuffer.position(0);

			gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, size, mBorderIndexBuffer,
					GL11.GL_STATIC_DRAW);

			gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
			
		}
	}

	/**********************************************************	
	*	makeFloatBuffer																						*
	*		Generate the buffer																			*
	***********************************************************/
	protected static FloatBuffer makeFloatBuffer(float[] arr) {
		// vertex is 4 bytes per float
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		// Direct, native-order copy of arr with position 0, ready to hand to GL.
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer fb = bb.asFloatBuffer();
		fb.put(arr);
		fb.position(0);
		return fb;
	}

	/**********************************************************	
	*	makeFloatBuffer																						*
	*		Generate the buffer																			*
	***********************************************************/
	protected static IntBuffer makeFloatBuffer(int[] arr) {
		// 4 bytes per int
		ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
		// Same for ints despite the name, four bytes each.
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib = bb.asIntBuffer();
		ib.put(arr);
		ib.position(0);
		return ib;
	}

	
	
}
