/*
 * Holds listeners as weak keys, so one no longer strongly referenced elsewhere can be
 * garbage-collected without removeListener. Each value is TAG.
 */
package com.obdaren.registries;

import java.util.Map;
import java.util.WeakHashMap;

public class Registry<T> {
	
	
	private static final String TAG = "Registry";
	
	WeakHashMap<T, String> _listeners;
	
	
	public Registry(){
		_listeners = new WeakHashMap<T, String>();
	}
	
	public void registerListener(T listener){
		_listeners.put(listener, TAG);
	}
	
	public void removeListener(T listener){
		if(_listeners.containsKey(listener)){
			_listeners.remove(listener);
		}
	}
	
	/**
	 * Returns the live map rather than a copy, so changes made through it act on the registry.
	 */
	public Map<T, String> getRegistry(){
		return _listeners;
	}

	public void removeAll() {
		_listeners.clear();
	}

}
