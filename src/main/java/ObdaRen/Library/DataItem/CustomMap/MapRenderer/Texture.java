package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture made from an asset image or from a text; loads must run on the GL thread.
 */
public class Texture {

	private static final String TAG = "Texture";

	private int[] mTextureId = new int[1];
	private int mTextureWidth;
	private int mTextureHeight;

	/**
	 * The drawn text of a string texture, in texels, measured as GL does: bottom is the text's
	 * distance from the bitmap's first row (t = 0) and top its far edge, so bottom <= top.
	 */
	public RectF _bounds = new RectF();

	public void loadFromAssets(GL10 gl, Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			load(gl, bitmap);
		} catch (IOException e) {
			// A missing asset is only logged and leaves the texture name at 0, so setTexture0
			// binds no texture.
			Log.e(TAG, "cannot load " + fileName, e);
		}
	}

	public void loadFromStringTexture(GL10 gl, String text, StringTexture.Config config) {
		StringTexture stringTexture = new StringTexture(text, config);
		stringTexture.mBitmap = stringTexture.load();
		RectF drawn = stringTexture._bounds;
		// Top and bottom swap to match GL's t axis: text in rows 2 to 20 gives bottom 2 and top
		// 20.
		_bounds.set(drawn.left, drawn.bottom, drawn.right, drawn.top);
		load(gl, stringTexture.mBitmap);
		// load has recycled the bitmap, so the reference is dropped.
		stringTexture.mBitmap = null;
	}

	/**
	 * Uploads the bitmap to a new texture name and recycles it.
	 */
	private void load(GL10 gl, Bitmap bitmap) {
		mTextureWidth = bitmap.getWidth();
		mTextureHeight = bitmap.getHeight();
		// Needs the GL context current on this thread; each load makes a new name.
		gl.glGenTextures(1, mTextureId, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Only level 0 is uploaded, so the min filter above must stay a non-mipmap one such as
		// GL_LINEAR.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// GL keeps its own copy after the upload, so the bitmap is freed at once and must not be
		// used afterwards.
		bitmap.recycle();
	}

	/**
	 * Binds this texture on unit 0 and turns texturing and texture coordinates on; repeat tiles
	 * it, otherwise its edges are stretched.
	 */
	public void setTexture0(GL10 gl, boolean repeat) {
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId[0]);
		// Clamping keeps linear filtering from blending in texels from the opposite edge.
		int wrap = repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
	}

	/**
	 * Turns texturing and texture coordinates off again.
	 */
	public void unBindTexture(GL10 gl) {
		// Undoes what setTexture0 turned on.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	public int getTextureWidth() {
		return mTextureWidth;
	}

	public int getTextureHeight() {
		return mTextureHeight;
	}
}
