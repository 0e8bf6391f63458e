package ObdaRen.Library;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.widget.ImageView;

import com.obdaren.dataitems.DataItemCustomMap;

/**
 * Shows a venue level's bitmap through CustomMapView's matrix and tells the size callback when its
 * own size changes. It keeps the map it belongs to and the map's handler, and draws the map's
 * overlays over the image.
 */
public class AndroidBigImageView extends ImageView
{
	DataItemCustomMap m_ParentMap;

	Handler _handle;

	SizeCallBack _sizeCallBack;

	public AndroidBigImageView(Context context, DataItemCustomMap parent)
	{
		super(context);
		m_ParentMap = parent;
	}

	public void setHandle(Handler handle)
	{
		_handle = handle;
	}

	public void setCallBack(SizeCallBack callBack)
	{
		_sizeCallBack = callBack;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The callback is optional; without one, size changes are not reported.
		if (_sizeCallBack != null)
			_sizeCallBack.onSizeChanged(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The map's overlays are drawn after the image, so they sit on top of it.
		m_ParentMap.Draw(canvas);
	}
}
