package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import ObdaRen.Library.DataItem.CustomMap.CustomMapView;
import ObdaRen.Library.DataItem.CustomMap.MapItem;
import ObdaRen.Library.ObdaRenServicesManager;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;

import com.obdaren.knotmaps.ObdaRenApplication;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the base-layer map items through OpenGL ES 1.0, using the view's graphics matrix for pan
 * and zoom.
 */
public class VortexRenderer implements GLSurfaceView.Renderer {
	private static final String TAG = VortexRenderer.class.getSimpleName();

	Context  _context;

	Texture theTexture;

	private final ObdaRenApplication _application = ObdaRenApplication
			.getInstance();
	private final ObdaRenServicesManager _services = _application._servicesManager;

	private float _width = 320.0f;
	private float _height = 480.0f;

	private ArrayList<MapItemTexture> _mapItemTextures = new ArrayList<MapItemTexture>(
			);

	public VortexRenderer(Context ctx, int width, int height) {
		_context = ctx;
		_width = width;
		_height = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// silly to set the projection now, but whatever
		gl.glMatrixMode(GL10.GL_PROJECTION);
		float _aspect = _width / _height;

		// Bottom and top are swapped so y grows downward, as in Android view coordinates; on a
		// 320x480 surface the point (0,0) is the top-left corner.
		gl.glOrthof(0, _width, _height, 0f, 0.01f, 100.0f);

		
		gl.glViewport(0, 0, (int)_width, (int)_height);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);// Set The Modelview Matrix
	
		// lastly get ready for drawing textures
		gl.glEnable(GL10.GL_DEPTH_TEST);//
		gl.glDepthFunc(GL10.GL_LEQUAL);
		
		// IMPORTANT: MUST enable vertex array before drawing
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		// initialize theTexture with your context
		theTexture = new Texture();
		// The one texture loaded here is shared by every MapItemTexture built below.
		theTexture.loadFromAssets(gl, _context, "textures_blue_2.jpg");

		// only items on the base layer get a texture
		_mapItemTextures.clear();
		for(int i=0;i<_services._mapItemDataManager._items.size();i++)
				{
			MapItem mi = _services._mapItemDataManager._items.get(i);
			// Only items with layer ID 0 get a texture; items on other layers are never drawn by
			// this renderer.
			if(mi.getLayerID()==0)
			{
				MapItemTexture mt = new MapItemTexture(mi, gl, theTexture,
						_width, _height);
				_mapItemTextures.add(mt);
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		_width = w;
		_height = h;

		
		 //Reset The Projection Matrix
		gl.glMatrixMode(GL10.GL_PROJECTION);
		// The identity reset comes first because glOrthof multiplies onto the current matrix;
		// without it, each resize would stack a second projection.
		gl.glLoadIdentity();
		
		float _aspect = _width / _height;

		gl.glOrthof(0, _width, _height, 0f, 0.01f, 100.0f);

		gl.glViewport(0, 0, (int)_width, (int)_height);
		gl.glMatrixMode(GL10.GL_MODELVIEW);// Set The Modelview Matrix

	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// clear the screen, we have set the clear color as black
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// IMPORTANT: MUST enable vertex array before drawing
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

		gl.glLoadIdentity();// Reset The Current Modelview Matrix

		gl.glFrontFace(GL10.GL_CCW);


		float[] m = new float[9];
		// Reads the 3x3 view matrix into a 9-float array so its scale and translation can be
		// copied into GL.
		CustomMapView.matrix.getValues(m);

	
		gl.glScalef(m[Matrix.MSCALE_X],m[Matrix.MSCALE_Y],1.0f);
		// The translation is divided by the scale because the scale is already applied: a pan of
		// 100 pixels at scale 2 becomes 50 units.
		gl.glTranslatef(m[Matrix.MTRANS_X]/m[Matrix.MSCALE_X], m[Matrix.MTRANS_Y]/m[Matrix.MSCALE_Y], -4.0f);

		
	
		// *** DRAW TEXTURE ***
		// Enable the texture state
		theTexture.setTexture0(gl, true);
	
		
		// This clears the color buffer a second time, after the texture is bound and before any
		// item is drawn.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);


		
		gl.glColor4f(1f, 1f, 1f, 0.5f);
		
		
		for(MapItemTexture mt: _mapItemTextures)
		{
			// Each item gets the current x scale, so sizes can be adjusted for zoom.
			mt.drawTexture(gl, m[Matrix.MSCALE_X]);
		}
		
		
	// Disable the texture state
		theTexture.unBindTexture(gl);

		
		gl.glColor4f(1.0f, 0, 0, 0.4f);
		for(MapItemTexture mt: _mapItemTextures)
		{
			// Borders are drawn after the texture is unbound, so they come out in the flat red set
			// above.
			mt.drawBorder(gl, m[Matrix.MSCALE_X]);
		}


		// draw MapItem.name on top
		gl.glColor4f(0, 1.0f, 0, 0.5f);
		for(MapItemTexture mt: _mapItemTextures)
		{
			mt.drawNameTexture(gl);
		}

		// DISABLE vertex array
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		

	}
}
