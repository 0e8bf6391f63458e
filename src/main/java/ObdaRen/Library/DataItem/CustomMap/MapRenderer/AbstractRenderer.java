package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer base with a perspective view looking down -z, near plane at 3 and far plane at 7;
 * each frame is cleared and then drawn by the subclass with the modelview matrix current.
 */
public abstract class AbstractRenderer implements GLSurfaceView.Renderer {

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
		// Depth testing relies on onDrawFrame clearing the depth buffer each frame.
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		// Half-width of the frustum against a half-height of 1, keeping the aspect: 800 x 480
		// gives about 1.67.
		float ratio = (float) w / h;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1, 1, 3, 7);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		draw(gl);
	}

	protected abstract void draw(GL10 gl);
}
