/*
 * A scrolling grid that places cells in a RelativeLayout by absolute margins: first one cell per
 * adapter item, then three fixed cells for map, sign in and sign out. init(int) turns a cell size
 * into pixels and a column count from the display width, and every placement uses the same
 * row/column margin formula. setAdapter builds all cells and sets _initialized; only after that do
 * setSignedIn and rebuild act, hiding one sign cell and closing the gap. Clicks report the adapter
 * and the cell's Integer tag to the listener, and touches swap the cell border as pressed
 * feedback.
 */
package com.obdaren.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obdaren.knotmaps.R;

import java.util.ArrayList;

public class ImageGalleryView extends ScrollView {	
	private static final String TAG = "ImageGalleryView";
	/**
	 * Negative tags mark the fixed cells so they never collide with adapter positions, which start
	 * at 0; createView also passes them to the adapter's getView, so the adapter must accept them.
	 */
	public static final int MAP = -1;
	public static final int SIGNIN = -2;
	public static final int SIGNOUT = -3;
	public interface ImageItemClicked {
		void onItemClicked(BaseAdapter adapter, int position);
	}
	
	int _counter = 0;
	int _gridSize = 80; 
	int _minPadding = 12;
	int _basePadding = 12;
	int _numCols = 0;
	View _signIn = null;
	View _signOut = null;
	boolean _signedIn = false;
	boolean _initialized = false;
	
	ArrayList<TableRow> _rows = new ArrayList<TableRow>();	
	RelativeLayout _mainLayout;
	ImageItemClicked _itemClicked;
	BaseAdapter _adapter;
	
	float _downX, _downY;
	
	public ImageGalleryView(Context context) {
		super(context);
		
		init();
	}
	
	public ImageGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();		
	}
	
	public void init() {
		_mainLayout = new RelativeLayout(getContext());
		_mainLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		addView(_mainLayout);		
	}
	
	public void setOnItemClickListener(ImageItemClicked itemClicked) {
		_itemClicked = itemClicked;		
	}
	
	/**
	 * Gives pressed feedback only: it returns false so the click listener still receives the tap.
	 */
	OnTouchListener _onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				_downX = event.getX();
				_downY = event.getY();
				v.setBackgroundResource(R.drawable.blue_rounded_rect_border);
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.white_border_rounded_rect);
			}
			else {				
				float nX = event.getX();
				float nY = event.getY();
				
				// A move of more than 15 px on either axis from the down point restores the
				// unpressed border.
				if (Math.abs(nX-_downX) > 15 || Math.abs(nY-_downY) > 15) {					
					v.setBackgroundResource(R.drawable.white_border_rounded_rect);
				}
			}
			
			return false;
		}
	};
	
	OnClickListener _clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Function occurs when a cell has been clicked
			if (_itemClicked != null) {
				// The tag is the adapter position for item cells, or MAP, SIGNIN or SIGNOUT for
				// the fixed cells.
				_itemClicked.onItemClicked(_adapter, (Integer)v.getTag());
			}
		}		
	};
	
	public void setSignedIn(boolean signedIn) {
		// Before setAdapter has run, the sign cells do not exist and the call does nothing.
		if (_signIn == null || _signOut == null) return;
		
		// Show the sign out view
		if (signedIn) {
			_signIn.setVisibility(View.GONE);
			_signOut.setVisibility(View.VISIBLE);
		}
		else {
			_signIn.setVisibility(View.VISIBLE);
			_signOut.setVisibility(View.GONE);
		}
		
		rebuild();
	}
	
	/**
	 * Recomputes the grid and re-places every visible child in child order, counting only visible
	 * ones, so a GONE cell leaves no hole. For example, with 5 items and 6 columns, hiding sign in
	 * moves sign out from row 1, col 1 to row 1, col 0. Existing layout params are edited in
	 * place.
	 */
	public void rebuild() {
		
		if (!_initialized) return;
		
		init(80);
		
		int counter = 0;
		for (int i=0; i<_mainLayout.getChildCount(); i++) {
			View v = _mainLayout.getChildAt(i);
			
			if (v.getVisibility() == View.GONE) continue;
			
			int row = counter / _numCols;
			int col = counter % _numCols;
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();					
			params.leftMargin = (_minPadding*(col+1))+(_gridSize*col);	
			params.topMargin = (_minPadding*(row+1))+(_gridSize*row);
			
			counter++;
		}
	}
	
	/**
	 * init(80) must run first because every placement below divides by _numCols. The layout is
	 * emptied so that a second adapter replaces the old cells.
	 */
	public void setAdapter(BaseAdapter adapter) {
		init(80);
		
		_adapter = adapter;
		_mainLayout.removeAllViews();
		
		for (int i=0; i<_adapter.getCount(); i++) {			
			int row = i / _numCols;
			int col = i % _numCols;
			
			View v = _adapter.getView(i, null, null);
			v.setTag(Integer.valueOf(i));
			v.setOnClickListener(_clickListener);
			v.setOnTouchListener(_onTouch);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_gridSize,_gridSize);			
			params.leftMargin = (_minPadding*(col+1))+(_gridSize*col);	
			params.topMargin = (_minPadding*(row+1))+(_gridSize*row);
			
			_mainLayout.addView(v,params);
		}
		
		// The fixed cells follow the items in the same grid. With 5 items and 6 columns, map goes
		// to row 0, col 5, sign in to row 1, col 0 and sign out to row 1, col 1, and both sign
		// cells stay visible until setSignedIn is called.
		int counter = _adapter.getCount();
		
		// Add the map button
		View v = createView(R.drawable.map_button, "Map", MAP);
		
		int row = counter / _numCols;
		int col = counter % _numCols;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(_gridSize,_gridSize);			
		params.leftMargin = (_minPadding*(col+1))+(_gridSize*col);	
		params.topMargin = (_minPadding*(row+1))+(_gridSize*row);
		_mainLayout.addView(v,params);
		counter++;
		
		// Add the sign in button
		_signIn = createView(R.drawable.signin, "Sign In", SIGNIN);
		
		row = counter / _numCols;
		col = counter % _numCols;
		
		RelativeLayout.LayoutParams paramsSignIn = new RelativeLayout.LayoutParams(_gridSize,_gridSize);			
		paramsSignIn.leftMargin = (_minPadding*(col+1))+(_gridSize*col);	
		paramsSignIn.topMargin = (_minPadding*(row+1))+(_gridSize*row);
		_mainLayout.addView(_signIn,paramsSignIn);
		counter++;
		
		// Add the sign out button
		_signOut = createView(R.drawable.signout, "Sign Out", SIGNOUT);
		
		row = counter / _numCols;
		col = counter % _numCols;
		
		RelativeLayout.LayoutParams paramsSignOut = new RelativeLayout.LayoutParams(_gridSize,_gridSize);			
		paramsSignOut.leftMargin = (_minPadding*(col+1))+(_gridSize*col);	
		paramsSignOut.topMargin = (_minPadding*(row+1))+(_gridSize*row);
		_mainLayout.addView(_signOut,paramsSignOut);		
		
		// Set last, so rebuild and setSignedIn act only on a fully built grid.
		_initialized = true;
	}
	
	/**
	 * Reuses the adapter's cell layout, which must hold an ImageViewDelayLoad and a title TextView
	 * with these ids. loadWithBitmap marks the image loaded, so later delayed loads on that cell
	 * are skipped.
	 */
	private View createView(int imageRes, String title, int tag) {
		View v = _adapter.getView(tag, null, null);
		v.setTag(Integer.valueOf(tag));
		v.setOnClickListener(_clickListener);
		v.setOnTouchListener(_onTouch);
		
		ImageViewDelayLoad imageDelayLoad = (ImageViewDelayLoad)v.findViewById(R.id.information_grid_cell_image);
		imageDelayLoad.loadWithBitmap(imageRes);
		
		TextView titleView = (TextView)v.findViewById(R.id.information_grid_cell_title);
		titleView.setText(title);		
		titleView.setTextColor(Color.BLACK);
		
		return v;
	}
	
	/**
	 * Worked example at density 2.0 on a 1080 px wide display: _gridSize = 160, _numCols = (1080 -
	 * 48) / 160 = 6, spacing = 960, _minPadding = 120 / 7 = 17. Column 2 then starts at 17*3 +
	 * 160*2 = 371 px.
	 */
	public void init(int gridSize) {
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();	
		int width = display.getWidth();  // deprecated
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		_gridSize = (int)(gridSize * outMetrics.density);
				
		int height = getMeasuredHeight();
		// Four base paddings (48 px at the default 12) are reserved, and _basePadding is not
		// scaled by density. The display must be wider than one cell plus that reserve, or
		// _numCols is 0 and the later divisions throw ArithmeticException.
		_numCols = (width - (2*_basePadding) - (2*_basePadding)) / _gridSize;
		int evenSpacing = (_numCols * _gridSize);
		// Whatever width the columns leave is shared evenly among the _numCols + 1 gaps, including
		// both edges.
		_minPadding = (width - evenSpacing) / (_numCols + 1);		
	}
	
	/**
	 * Places the cell at position _counter using the column count from the last init, and opens a
	 * new TableRow once the row index reaches the number of rows already held.
	 */
	public void addItem(String image, String text, String uuid) {
		int row = _counter / _numCols;
		int col = _counter % _numCols;
		
		TableRow tr = null;
		if (row < _rows.size()) {
			tr = _rows.get(row);
		}
		else {
			tr = new TableRow(getContext());
			_rows.add(tr);
			addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
		View v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.information_grid_cell, null);		
		ImageViewDelayLoad imageDelayLoad = (ImageViewDelayLoad)v.findViewById(R.id.information_grid_cell_image);
		// Loads the image from cache at full sample size with a 50 x 50 target.
		ImageData loadData = new ImageData(image, 1, 50, 50);
		imageDelayLoad.loadFromCache(loadData, uuid);
				
		TextView title = (TextView)v.findViewById(R.id.information_grid_cell_title);
		title.setText(text);
		title.setTextColor(Color.BLACK);
		
		tr.addView(v);		
		_counter++;
	}
}
