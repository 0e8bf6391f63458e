/*
 * Runs shared periodic callbacks: attach groups listeners by period, keyed by the millisecond
 * count as a string, and starts one thread per distinct period on its first listener. Each thread
 * sleeps its period and then calls its listeners, repeating until its _continue flag is cleared.
 * remove detaches a listener and stops and unmaps the thread once none remain. getTimer hands out
 * java.util.Timer objects and remembers them, so close can cancel them along with stopping every
 * period thread.
 */
package ObdaRen.Library;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;

public class TimerService {
	
	private static final String TAG = "TimerService";
	
	private final HashMap<String, TimerServiceThread> _timers;
	private final HashSet<Timer> _utilTimers;
	String _syncObj;
	
	public TimerService()
	{
		this._timers = new HashMap<String, TimerServiceThread>();
		this._utilTimers = new HashSet<Timer>();
		_syncObj = "";
	}
	
	/**
	 * Example: attach(500, a) then attach(500, b) share one thread keyed "500", while attach(1000,
	 * c) starts a second; attaching the same listener twice makes it fire twice per tick.
	 */
	public void attach (int mills, TimerServiceListener listener)
	{
		if (!this._timers.containsKey(String.valueOf(mills)))
		{
			TimerServiceThread timerThread = new TimerServiceThread(mills);
			timerThread.addListener(listener);
			
			this._timers.put(String.valueOf(mills), timerThread);
			timerThread.start();
		}
		else
		{
			TimerServiceThread timerThread = this._timers.get(String.valueOf(mills));
			timerThread.addListener(listener);
		}
	}
	
	/**
	 * Does nothing for a period with no thread; ArrayList.remove drops only one occurrence of the
	 * listener.
	 */
	public void remove (int mills, TimerServiceListener listener)
	{
		if (this._timers.containsKey(String.valueOf(mills)))
		{
			TimerServiceThread timerThread = this._timers.get(String.valueOf(mills));
			int count = timerThread.removeListener(listener);
			
			// The thread stops once its last listener is gone and is taken out of the map.
			if (count == 0){
				this._timers.remove(String.valueOf(mills));
				// The flag is cleared before the interrupt so the woken loop ends after its
				// current pass.
				timerThread._continue = false;
				timerThread.interrupt();
			}
		}
	}
	
	public Timer getTimer ()
	{
		Timer timer = new Timer();
		this._utilTimers.add(timer);
		
		return timer;
	}
	
	/**
	 * Stops each period thread the same way remove does, then cancels every Timer handed out by
	 * getTimer.
	 */
	public void close ()
	{
		for (TimerServiceThread tthread : this._timers.values())
		{
			tthread._continue = false;
			tthread.interrupt();
		}
		
		for (Timer timer : this._utilTimers)
		{
			timer.cancel();
		}
	}
	
	class TimerServiceThread extends Thread
	{
        /**
         * Guarded by its own monitor in addListener, removeListener and the snapshot in run.
         */
        ArrayList<TimerServiceListener> _listeners;
        int _milliseconds;
        boolean _continue;
        
        public TimerServiceThread (int mills)
        {
        	this._listeners = new ArrayList<TimerServiceListener>();
        	this._milliseconds = mills;
        }
        
        public void addListener (TimerServiceListener listener)
        {
        	synchronized (this._listeners)
        	{
        		this._listeners.add(listener);
        	}
        }
        
        public int removeListener (TimerServiceListener listener)
        {
        	synchronized (this._listeners)
        	{
        		this._listeners.remove(listener);
        		return this._listeners.size();
        	}
        }
        
        public void run() 
        {
        	TimerServiceThread.this._continue = true;

        	while(_continue)
                {
                	try
                	{
                		// An interrupt ends the sleep early, and the listener pass below still
                		// runs once before _continue is checked again.
                		Thread.sleep(this._milliseconds);
                	}
                	catch(Exception e)
                	{
        		    	 FlurryAgent.onError(TimerService.TAG,"",e.getClass().getName());	 
                	}

                    // Listeners run on this background thread. They are called from a copy of
                    // the list taken under its lock.
                    ArrayList<TimerServiceListener> snapshot;
                    synchronized (this._listeners)
                    {
                        snapshot = new ArrayList<TimerServiceListener>(this._listeners);
                    }
                    Iterator<TimerServiceListener> it = snapshot.iterator();

                    while(it.hasNext())
                    {
                        TimerServiceListener listener = it.next();
                        listener.onTimer();
                    }
                }
                return;
         }
	}
	
	
	public interface TimerServiceListener
	{
		void onTimer ();
	}
}
