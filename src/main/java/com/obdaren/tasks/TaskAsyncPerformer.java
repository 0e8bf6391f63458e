/*
 * Runs one ITask's performTask on an AsyncTask worker thread, then calls its onComplete on the UI
 * thread with the Context passed to the constructor.
 */
package com.obdaren.tasks;

import android.content.Context;
import android.os.AsyncTask;

public class TaskAsyncPerformer extends AsyncTask<ITask, Integer, Long> {

	private static final String TAG = "MediaTaskAsyncPerformer";
	Context _context;
	
	ITask task;

	public TaskAsyncPerformer(Context ctx) {
		_context = ctx;
		
	}

	@Override
	protected Long doInBackground(ITask... params) {
		long totalSize = 0;

		// Only the first task given to execute runs, and at least one is required.
		task = params[0];
		task.performTask();
		return totalSize;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}

	protected void onCanceled() {
		task.onCanceled();
	}

	@Override
	protected void onPostExecute(Long result) {
		task.onComplete(_context);
	}
}
