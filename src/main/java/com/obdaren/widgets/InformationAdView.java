/*
 * A WebView that cycles through the adapter's ads every five seconds, fetching each ad's headerUrl
 * through FileCacheManager and loading the cached file. It blocks scrolling while _allowScroll is
 * false, and draws a stroke border over its content. start and stop own a Timer, and _currAdd, the
 * wrapping ad index, survives between them.
 */
package com.obdaren.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.obdaren.utility.FileCacheManager;
import com.obdaren.vo.InformationAdItem;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class InformationAdView extends WebView {	
	public String _uuid;
	Timer _longPressTimer = null;
	int _currAdd = -1;
	boolean _isRunning = false;
	BaseAdapter _adapter;
	Paint _pt = new Paint();
	
	public InformationAdView(Context context) {
		super(context);
		
		init();
	}

	public InformationAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public InformationAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}	
	
    // ----------------------------------------------------------------------------------
	// No scroll support
    boolean _allowScroll = false;
    
    private DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			
		}

		@Override
		public void onInvalidated() {
			
		}
		
	};
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	    // DOWN without scrolling goes straight to super. With scrolling allowed, DOWN falls
	    // through the UP check, which then fails, to the default case.
	    switch(ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	if (!_allowScroll) {
	            return super.onTouchEvent(ev);
	    	}
	    	
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	    	if (!_allowScroll) {
	    		// Uses reflection to replace the event's private time-sample array with one of the
	    		// same length whose first entry is the event time plus 250 ms and whose other
	    		// entries are 0. If a field is absent or the array is empty, the exception is
	    		// printed and the event passes on unchanged.
	    		try {	    			
	    			Field fmNumSamples = ev.getClass().getDeclaredField("mNumSamples");
	    		    fmNumSamples.setAccessible(true);
	    						
				    Field fmTimeSamples = ev.getClass().getDeclaredField("mTimeSamples");
				    fmTimeSamples.setAccessible(true);
				    long[] newTimeSamples = new long[fmNumSamples.getInt(ev)];
				    newTimeSamples[0] = ev.getEventTime() + 250;
				
				    fmTimeSamples.set(ev, newTimeSamples);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	    default:
	            return super.onTouchEvent(ev);
	    }
    }
    
    @Override
    public void flingScroll (int vx, int vy) {
    	if (_allowScroll) {
    		super.flingScroll(vx, vy);
    	}
    }
    
    @Override
    protected void onScrollChanged (int l, int t, int oldl, int oldt) {
    	if (_allowScroll) {
    		super.onScrollChanged(l, t, oldl, oldt);
    	}
    	else if (l != 0 || t != 0) {
    		// Any scroll that still happens is snapped back to the origin through super.scrollTo,
    		// because the override below would drop the call.
    		super.scrollTo(0, 0);
    	}
    }
    
    @Override
    public void scrollTo(int x, int y) {
    	if (_allowScroll) {
    		super.scrollTo(x, y);
    	}
    }
    
    @Override
    public void scrollBy(int x, int y) {
    	if (_allowScroll) {
    		super.scrollBy(x, y);
    	}
    }
    
    // --------------------------------- End No Scroll ----------------------------------
    
    public void setStrokeWidth(float width) {
    	// The outline appears only once this is called; it also fixes a grey colour and stroke
    	// style.
    	_pt.setColor(Color.argb(255,99,99,99));
		_pt.setStrokeWidth(width);
		_pt.setStyle(Paint.Style.STROKE);
    }
    
    @Override
	public void onDraw(Canvas canvas) {
    	// The rectangle is drawn after the page, so the border sits over the content.
    	super.onDraw(canvas);
    	
	    Rect bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
	    canvas.drawRect(bounds, _pt);
    }

	public void init() {				
		setVerticalScrollBarEnabled(false);
	}
	
	public void setAdapter(BaseAdapter adapter) {
		_adapter = adapter;
	}
	
	public void start() {
		// Runs only when idle and when the adapter has at least one ad. stop() first clears any
		// leftover timer.
		if (!_isRunning && (_adapter != null && _adapter.getCount() > 0)) {
			stop();
			_isRunning = true;
			
			_longPressTimer = new Timer();
			_nextAdTask = new TimerTask() {
				public String _url;
	
				@Override
				public void run() {
					// Load the next ad, or the first ad if we are at the end 
					_currAdd++;
					// The index wraps; with 3 ads it goes -1, 0, 1, 2, 0.
					if (_currAdd > (_adapter.getCount()-1)) {
						_currAdd = 0;
					}
					
					InformationAdItem currAdItem = (InformationAdItem) _adapter.getItem(_currAdd);
					
					FileCacheManager fileManager = new FileCacheManager();
					fileManager.loadUrl2(getContext(), false, _uuid, currAdItem.headerUrl, new FileCacheManager.IFileCacheManagerListener() {		
						public void onPercent(int percent) {
							
						}
			
						public void onComplete(FileCacheManager.FileCacheResult result) {
							if (!result._error) {
								// A failed fetch keeps the current page until the next tick.
								loadUrl(result._filename);
							}
						}			
					});		
				}
			};
			
			// No initial delay, so the first ad loads at once and then every 5000 ms on the
			// timer's thread.
			_longPressTimer.scheduleAtFixedRate(_nextAdTask, 0, (5*1000));
		}
	}
	
	TimerTask _nextAdTask = null;
	/**
	 * _currAdd is not reset, so a later start continues with the following ad.
	 */
	public void stop() {
		if (_longPressTimer != null) {
			_longPressTimer.cancel();		
			_longPressTimer = null;
			_isRunning = false;
			_nextAdTask = null;
		}
	}
	
	/**
	 * Returns the ad the timer chose last; before the first tick the index is still -1.
	 */
	public InformationAdItem getCurrAd() {
		return (InformationAdItem) _adapter.getItem(_currAdd);
	}
}
