/*
 * Single no-argument completion callback for implementers to be notified through.
 */
package com.obdaren.tasks;

public interface TaskCompleteListener {
	
	public void onComplete();

}
