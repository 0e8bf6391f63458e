/*
 * A horizontal row with a bitmap icon on the left and a large text label beside it; setText and
 * setImage update the two parts in place.
 */
package ObdaRen.Library.DataItem.CustomMap.Markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class IconifiedTextView extends LinearLayout {

	private ImageView mIcon;
	private TextView mText;

	public IconifiedTextView(Context context, Bitmap image, String text) {
		super(context);

		this.setOrientation(HORIZONTAL);

		mIcon = new ImageView(context);
		mIcon.setImageBitmap(image);
		// The padding keeps the icon 12 px from each side and 8 px from the top and bottom.
		mIcon.setPadding(12, 8, 12, 8);
		this.addView(mIcon, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		mText = new TextView(context);

		mText.setText(text);
		// text size in scaled pixels
		mText.setTextSize(2,26.0f);
		this.addView(mText, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String words) {
		mText.setText(words);
	}

	public void setImage(Bitmap image) {
		mIcon.setImageBitmap(image);
	}
}
