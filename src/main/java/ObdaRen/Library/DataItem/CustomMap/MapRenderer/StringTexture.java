package ObdaRen.Library.DataItem.CustomMap.MapRenderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A text drawn in white on a transparent bitmap, for use as a texture.
 */
public class StringTexture {

	/**
	 * sizeMode SIZE_FIXED gives a width x height bitmap, any other mode a bitmap just big enough
	 * for the text. The text starts xalignment pixels from the left and yalignment pixels from the
	 * top.
	 */
	public static class Config {
		public static final int SIZE_FIXED = 1;

		public int sizeMode;
		public int width;
		public int height;
		public int xalignment;
		public int yalignment;
		public float fontSize;
		public boolean bold;
	}

	public Bitmap mBitmap;

	/**
	 * Where load drew the text in the bitmap, in pixels.
	 */
	public RectF _bounds = new RectF();

	private String mText;
	private Config mConfig;

	public StringTexture(String text, Config config) {
		mText = text;
		mConfig = config;
	}

	public Bitmap load() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(mConfig.fontSize);
		paint.setFakeBoldText(mConfig.bold);

		Rect textBounds = new Rect();
		paint.getTextBounds(mText, 0, mText.length(), textBounds);

		int width = mConfig.width;
		int height = mConfig.height;
		if (mConfig.sizeMode != Config.SIZE_FIXED) {
			// The bitmap holds exactly the text past the alignment: xalignment 4 and text 50
			// pixels wide give 54.
			width = mConfig.xalignment + textBounds.width();
			height = mConfig.yalignment + textBounds.height();
		}
		// At least 1 x 1, since createBitmap rejects a zero size, as empty text would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Text is drawn from its baseline; subtracting the bounds' left and top (negative above
		// the baseline) puts its top-left corner on the alignment point.
		canvas.drawText(mText, mConfig.xalignment - textBounds.left, mConfig.yalignment - textBounds.top, paint);

		_bounds.set(mConfig.xalignment, mConfig.yalignment, mConfig.xalignment + textBounds.width(),
				mConfig.yalignment + textBounds.height());
		// With a fixed size the text may run past the bitmap, so the bounds are cut to it; without
		// any overlap they are left as set.
		_bounds.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		return bitmap;
	}
}
