/*
 * Unit of work: performTask does the job, and onComplete runs afterwards with a Context.
 */
package com.obdaren.tasks;

import android.content.Context;

public interface ITask {
	
	String getName();
	
	void performTask();
	
	void onCanceled();
	
	void onComplete(Context context);
	
	void setStatus(String status);
	
	String getStatus();
	

}
