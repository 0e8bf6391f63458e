/*
 * Stand-in for the Google Maps v1 add-on's MapView (com.google.android.maps), a map renderer that
 * no registry serves; it is not rebuilt and draws no tiles. A plain background with the overlays
 * drawn on it in order, a shadow pass of all of them first, through a Web-Mercator Projection of
 * the centre and zoom. Child views with MapView.LayoutParams are placed at their GeoPoint. A drag
 * moves the map; touches go to the overlays, topmost first, and a touch that does not move is a tap
 * handed to them the same way.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup
{
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;
    private static final int BACKGROUND = Color.rgb(0xE8, 0xE4, 0xD8);

    private final ArrayList<Overlay> _overlays = new ArrayList<Overlay>();
    private final MapController _controller = new MapController(this);
    private final Projection _projection = new Projection(this);
    private GeoPoint _center = new GeoPoint(0, 0);
    private int _zoom = MIN_ZOOM;
    private ZoomControls _zoomControls;
    private float _lastX;
    private float _lastY;
    private boolean _dragging;

    /**
     * The API key is ignored here, while the add-on's MapView needs a valid key to load its tiles.
     */
    public MapView(Context context, String apiKey)
    {
        this(context, null, 0);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setBackgroundColor(BACKGROUND);
    }

    public Projection getProjection()
    {
        return _projection;
    }

    public MapController getController()
    {
        return _controller;
    }

    public List<Overlay> getOverlays()
    {
        return _overlays;
    }

    /**
     * Shows zoom in and out buttons at the bottom centre of the map.
     */
    public void setBuiltInZoomControls(boolean on)
    {
        if (on && _zoomControls == null)
        {
            _zoomControls = new ZoomControls(getContext());
            _zoomControls.setOnZoomInClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    setZoom(_zoom + 1);
                }
            });
            _zoomControls.setOnZoomOutClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    setZoom(_zoom - 1);
                }
            });
            addView(_zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    null, LayoutParams.BOTTOM_CENTER));
        }
        else if (!on && _zoomControls != null)
        {
            removeView(_zoomControls);
            _zoomControls = null;
        }
    }

    /**
     * Package-private here, while getMapCenter and getZoomLevel are public on the add-on's
     * MapView.
     */
    GeoPoint getMapCenter()
    {
        return _center;
    }

    int getZoomLevel()
    {
        return _zoom;
    }

    void setCenter(GeoPoint center)
    {
        _center = center;
        requestLayout();
        invalidate();
    }

    void setZoom(int zoom)
    {
        _zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        for (Overlay overlay : _overlays)
        {
            overlay.draw(canvas, this, true);
        }
        for (Overlay overlay : _overlays)
        {
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        for (int i = _overlays.size() - 1; i >= 0; i--)
        {
            if (_overlays.get(i).onTouchEvent(event, this))
            {
                return true;
            }
        }
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            _dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = event.getX() - _lastX;
            float dy = event.getY() - _lastY;
            if (!_dragging && Math.hypot(dx, dy) < ViewConfiguration.get(getContext()).getScaledTouchSlop())
            {
                return true;
            }
            _dragging = true;
            setCenter(_projection.fromPixels(Math.round(getWidth() / 2 - dx), Math.round(getHeight() / 2 - dy)));
            break;
        case MotionEvent.ACTION_UP:
            if (!_dragging)
            {
                GeoPoint point = _projection.fromPixels((int) event.getX(), (int) event.getY());
                for (int i = _overlays.size() - 1; i >= 0; i--)
                {
                    if (_overlays.get(i).onTap(point, this))
                    {
                        break;
                    }
                }
            }
            break;
        }
        _lastX = event.getX();
        _lastY = event.getY();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Puts the point of each child named by its alignment (TOP, BOTTOM_CENTER...) on the child's
     * GeoPoint. Without a GeoPoint (the zoom controls) that point is the bottom centre of the map;
     * without MapView.LayoutParams the child sits at the top left.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            Point point = new Point();
            int alignment = Gravity.TOP | Gravity.LEFT;
            if (child.getLayoutParams() instanceof LayoutParams)
            {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                alignment = params.alignment;
                if (params.point != null)
                {
                    _projection.toPixels(params.point, point);
                }
                else
                {
                    point.set(getWidth() / 2, getHeight());
                }
            }
            int x = point.x;
            int y = point.y;
            switch (alignment & Gravity.HORIZONTAL_GRAVITY_MASK)
            {
            case Gravity.CENTER_HORIZONTAL:
                x -= width / 2;
                break;
            case Gravity.RIGHT:
                x -= width;
                break;
            }
            switch (alignment & Gravity.VERTICAL_GRAVITY_MASK)
            {
            case Gravity.CENTER_VERTICAL:
                y -= height / 2;
                break;
            case Gravity.BOTTOM:
                y -= height;
                break;
            }
            child.layout(x, y, x + width, y + height);
        }
    }

    /**
     * Places a child at a GeoPoint; the alignment says which point of the child sits on it.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        public static final int TOP = Gravity.TOP;
        public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment)
        {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }
}
