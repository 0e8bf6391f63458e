package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A test renderer that draws one fixed four-point polygon as a triangle fan on an orthographic,
 * y-down surface.
 */
public class VortexRenderer2 implements GLSurfaceView.Renderer {
	private static final String TAG = VortexRenderer2.class.getSimpleName();

	Context  _context;

	
	private float _width = 320.0f;
	private float _height = 480.0f;
	/**
	 * The constructor stores its width and height here, not in _width and _height, so the
	 * projection uses 320x480 until onSurfaceChanged runs.
	 */
	private float _textureWidth;
	private float _textureHeight;


	/** The buffer holding the vertices */
	private FloatBuffer _vertexBuffer;
	/** The buffer holding the indices */
	private ShortBuffer _indexBuffer;
	
	private ShortBuffer _indexBufferStatic;
	

	private float _red = 0.0f;
	private float _green = 0.0f;
	private float _blue = 0.0f;
	
	private float _angle;
	
	private FloatBuffer _borderBuffer;
	private  ShortBuffer mIndexBuffer;
	
	private short[] _indicesArray = new short[]{0,1,2};

	private int _nrOfBorder = 3;
	/** number of vertices */
	private int _nrOfVertices = 3;
	
	/** number of indeces in buffer */
	private int _numberOfIndeces = _nrOfVertices * 2;
	
	
	public VortexRenderer2(Context ctx, int width, int height) {
		_context = ctx;
		_textureWidth = width;
		_textureHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		float _aspect = _width / _height;

		// y runs downward, so the point (20,20) sits near the top-left of the surface.
		gl.glOrthof(0, _width, _height, 0f, 0.01f, 100.0f);
		
		
		gl.glViewport(0, 0, (int)_width, (int)_height);
		gl.glMatrixMode(GL10.GL_MODELVIEW);// Set The Modelview Matrix
	
		// lastly get ready for drawing textures
		gl.glEnable(GL10.GL_DEPTH_TEST);//
		
		// IMPORTANT: MUST enable vertex array before drawing
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		
		
		initTestSquare(gl);
		
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		_width = w;
		_height = h;

		
		 //Reset The Projection Matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The identity reset is needed because glOrthof multiplies onto the current matrix.
		gl.glLoadIdentity();
		
		float _aspect = _width / _height;

		gl.glOrthof(0, _width, _height, 0f, 0.01f, 100.0f);

		gl.glViewport(0, 0, (int)_width, (int)_height);
		gl.glMatrixMode(GL10.GL_MODELVIEW);// Set The Modelview Matrix

	}

	 public void setAngle(float angle) {
         _angle = angle;
  }
	@Override
	public void onDrawFrame(GL10 gl) {

		// The clear color comes from setColor, which may be called from another thread; the new
		// values take effect on the next frame.
		gl.glClearColor(_red, _green, _blue, 1.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLoadIdentity();// Reset The Current Modelview Matrix

		gl.glFrontFace(GL10.GL_CCW);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glColor4f(0.0f, 0.5f, 0.0f, 0.5f);

		// Each vertex has 3 floats (x, y, z) and the buffer is tightly packed, so the stride is 0.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
		
		// draw the vertices as a triangle fan
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, _nrOfVertices);

		// DISABLE vertex array
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
  
	
	/**
	 * Builds a square from (20,20) to (400,400) in surface pixels, with z set to -1 so it lies
	 * between the near and far planes.
	 */
	public void initTestSquare(GL10 gl)
	{
		ArrayList<PointF> pts = new ArrayList<PointF>();
		
		pts.add(new PointF(20,20));
		pts.add(new PointF(20,400));
		pts.add(new PointF(400,400));
		pts.add(new PointF(400,20));
		
		
		float[] square = new float[pts.size() * 3];
		
		for(int i = 0; i < pts.size(); i++) {
			square[i*3] = pts.get(i).x;
			square[i*3+1] = pts.get(i).y;
			square[i*3+2] = -1;
		}
		
		// The vertex count must match the points written, since glDrawArrays reads this many
		// vertices: 4 points give 12 floats.
		_nrOfVertices = pts.size();
		
		// A direct buffer in native byte order is needed for GL to read the vertex data; 4 bytes
		// per float gives 48 bytes for 4 points.
		ByteBuffer vbb = ByteBuffer.allocateDirect(square.length*4);
		vbb.order(ByteOrder.nativeOrder());
		_vertexBuffer = vbb.asFloatBuffer();
		_vertexBuffer.put(square);
		// The position is rewound so GL reads from the first vertex.
		_vertexBuffer.position(0);
		
		//INDEX
		ByteBuffer ibb = ByteBuffer.allocateDirect(12); 
		// short is 2 bytes, therefore we multiply the number of
		// indices with 2.
		ibb.order(ByteOrder.nativeOrder());
		// Twelve bytes hold 6 shorts: the two triangles (0,1,2) and (0,2,3) that cover the square.
		mIndexBuffer = ibb.asShortBuffer();

		mIndexBuffer.put((short)0);
		mIndexBuffer.put((short)1);
		mIndexBuffer.put((short)2);

		mIndexBuffer.put((short)0);
		mIndexBuffer.put((short)2);
		mIndexBuffer.put((short)3);
		
		
		_numberOfIndeces = 6;


		mIndexBuffer.position(0);
	
	}
	
	/**
	* sets the color the screen gets cleared with
	*
	* @param red 0.0f-1.0f
	* @param green 0.0f-1.0f
	* @param blue 0.0f-1.0f
	*/
	public void setColor(float red, float green, float blue) {
		_red = red;
		_green = green;
		_blue = blue;
	}
	
}
