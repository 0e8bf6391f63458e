/*
 * TimerTask that posts a Runnable to a Handler on each timer run, so the work runs on the
 * Handler's thread rather than on the Timer's.
 */
package com.obdaren.dataitems;

import android.content.Context;
import android.os.Handler;

import java.util.TimerTask;

public class RunnableTimerTask extends TimerTask
{	
	Context _context;
	Handler _handler;
	Runnable _runnable;
	
	public RunnableTimerTask(Context context, Handler handler, Runnable runnable)
	{
		_context = context;
		_handler = handler;
		_runnable = runnable;
	}
	
	public void clear()
	{
		_context = null;
		_handler = null;
		_runnable = null;	
	}
	
	@Override
	public boolean cancel()
	{
		// Releases the held references and returns true whatever the superclass reported.
		super.cancel();
		clear();
		return true;
	}

	@Override
	public void run()
	{
		_handler.post(_runnable);		
	}	
}
